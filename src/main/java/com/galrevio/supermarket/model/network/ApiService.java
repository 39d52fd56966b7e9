package com.galrevio.supermarket.model.network;

import com.galrevio.supermarket.model.db.categories.Categories;
import com.galrevio.supermarket.model.db.comment.AddComment;
import com.galrevio.supermarket.model.db.favourite.get.GetFavourite;
import com.galrevio.supermarket.model.db.favourite.set.SetFavourite;
import com.galrevio.supermarket.model.db.login.Login;
import com.galrevio.supermarket.model.db.message.Message;
import com.galrevio.supermarket.model.db.order.create.CreateOrder;
import com.galrevio.supermarket.model.db.order.details.OrderDetails;
import com.galrevio.supermarket.model.db.order.getorder.GetOrder;
import com.galrevio.supermarket.model.db.password.editpassword.EditPassword;
import com.galrevio.supermarket.model.db.password.forgetpassword.ForgetPassword;
import com.galrevio.supermarket.model.db.password.resend.ResendSms;
import com.galrevio.supermarket.model.db.password.resetpassword.ResetPassword;
import com.galrevio.supermarket.model.db.products.Products;
import com.galrevio.supermarket.model.db.rates.Rates;
import com.galrevio.supermarket.model.db.settings.Settings;
import com.galrevio.supermarket.model.db.staredoffers.StaredOffers;
import com.galrevio.supermarket.model.db.tosend.CartToSend;
import com.galrevio.supermarket.model.db.verify.newuser.VerifyNewUser;
import com.galrevio.supermarket.model.db.verify.olduser.VerifyOldUser;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's REST calls. Paths are relative to RetrofitClient.getBaseUrl(); GETs take query
 * parameters, POSTs a url-encoded form, except createOrder whose body is the order as JSON.
 */
public interface ApiService {

    /** Lists all categories, named in the given language ("ar" or "en"). */
    @GET("categories")
    Call<Categories> getAllCategories(@Query("lang") String lang);

    /**
     * Lists products: category "0" all products, "-1" those on offer, any other id that
     * category's. type is the screen's listing hint ("0" all, "1" one category, "7" offers);
     * user_id ("-1" for guests) sets each product's favourite flag.
     */
    @GET("products")
    Call<Products> getProductByCategoryId(@Query("category_id") String categoryId,
                                          @Query("type") String type,
                                          @Query("user_id") String userId,
                                          @Query("lang") String lang);

    /** Lists the starred offers shown in the home slider; user_id sets each one's favourite flag. */
    @GET("starred_offers")
    Call<StaredOffers> getStaredOffers(@Query("lang") String lang,
                                       @Query("user_id") String userId);

    /** Returns the app settings: contacts, social links, about, policies and delivery fees. */
    @GET("settings")
    Call<Settings> getSettings(@Query("lang") String lang);

    /** Toggles a product in the user's favourites. */
    @FormUrlEncoded
    @POST("set_favourite")
    Call<SetFavourite> setFavourite(@Field("product_id") String productId,
                                    @Field("user_id") String userId);

    /** Lists the user's favourite products. */
    @GET("favourites")
    Call<GetFavourite> getAllFavourite(@Query("lang") String lang,
                                       @Query("user_id") String userId);

    /** Lists the user's orders, each with its product images. */
    @GET("orders")
    Call<GetOrder> getAllOrders(@Query("user_id") String userId);

    /** Lists the products of one order with the user's own rating of each. */
    @GET("order_details")
    Call<OrderDetails> getOrderDetails(@Query("lang") String lang,
                                       @Query("order_id") String orderId);

    /** Creates an order from the cart; the body is the CartToSend object as JSON. */
    @POST("create_order")
    Call<CreateOrder> createOrder(@Body CartToSend cartToSend);

    /** Logs a user in by phone and password. */
    @FormUrlEncoded
    @POST("login")
    Call<Login> loginUser(@Field("phone") String phone,
                          @Field("password") String password);

    /** Checks the SMS code of an existing user (forgot-password path). */
    @FormUrlEncoded
    @POST("verify_old_user")
    Call<VerifyOldUser> verifyOldUser(@Field("user_id") String userId,
                                      @Field("code") String code);

    /** Checks the SMS code of a newly registered user and activates the account. */
    @FormUrlEncoded
    @POST("verify_new_user")
    Call<VerifyNewUser> verifyNewUser(@Field("user_id") String userId,
                                      @Field("code") String code);

    /** Sends the user a new SMS code. */
    @FormUrlEncoded
    @POST("resend_sms")
    Call<ResendSms> resendSms(@Field("user_id") String userId);

    /** Starts password recovery for a phone number: sends an SMS code and returns the user id. */
    @FormUrlEncoded
    @POST("forget_password")
    Call<ForgetPassword> forgetPassword(@Field("phone") String phone);

    /** Sets a new password after a verified forgot-password code. */
    @FormUrlEncoded
    @POST("reset_password")
    Call<ResetPassword> resetPassword(@Field("user_id") String userId,
                                      @Field("password") String password,
                                      @Field("password_confirmation") String passwordConfirmation);

    /** Changes the password of a logged-in user, checking the old one. */
    @FormUrlEncoded
    @POST("edit_password")
    Call<EditPassword> editPassword(@Field("user_id") String userId,
                                    @Field("old_password") String oldPassword,
                                    @Field("new_password") String newPassword);

    /** Stores the user's rate (e.g. "4.0") and comment for a product. */
    @FormUrlEncoded
    @POST("add_comment")
    Call<AddComment> addComment(@Field("product_id") String productId,
                                @Field("user_id") String userId,
                                @Field("rate") String rate,
                                @Field("comment") String comment);

    /** Lists all ratings and comments of a product. */
    @GET("rates")
    Call<Rates> getAllRates(@Query("product_id") String productId);

    /** Sends a contact message; type 1 is a suggestion, 2 a complaint. */
    @FormUrlEncoded
    @POST("send_message")
    Call<Message> sendMessage(@Field("name") String name,
                              @Field("email") String email,
                              @Field("message") String message,
                              @Field("type") int type);
}
