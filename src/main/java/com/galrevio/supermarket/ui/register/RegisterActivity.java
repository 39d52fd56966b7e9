/*
 * Runs account sign-up: it collects name, phone, email, password, full address and an optional
 * profile photo, checks them in a fixed order, then posts them as a form to the base URL plus
 * "register". A status of 1 in the JSON reply opens phone validation with the new user's id, and
 * any other status shows the server's message. The photo path begins with a request for camera and
 * storage permissions, then opens a gallery picker; onActivityResult resolves the chosen image to
 * a file path, compresses it into photoFile and shows a preview. sendData reads photoFile, city
 * and buildType as they stand when it runs.
 */
package com.galrevio.supermarket.ui.register;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.databinding.ActivityRegisterBinding;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.ui.login.PhoneValidationActivity;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.galrevio.supermarket.utils.PhotoHelper;
import com.galrevio.supermarket.utils.Validation;
import com.galrevio.supermarket.utils.ValidationTextWatcher;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.thekhaeng.pushdownanim.PushDownAnim;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private ActivityRegisterBinding mBinding;
    private String userName, phone, mail, password, groupNumber, flatOrVillaNumber, blockNumber, full_address;
    /**
     * Matched in onActivityResult to recognise the gallery picker's result.
     */
    private static final int GALLERY_USER_PHOTO_REQUEST_CODE=201;
    /**
     * Stays null until a photo is picked and compressed; while null, no image part is added to the
     * request.
     */
    private File photoFile=null;
    /**
     * Sent as the city parameter; starts at 2.
     */
    private int city = 2;
    /**
     * Sent as the type_build parameter; starts at 1.
     */
    private int buildType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this,R.layout.activity_register);

        //initializations
        PushDownAnim.setPushDownAnimTo(mBinding.btnChooseImage,mBinding.btnRegister);
        mBinding.progressBar.hide();

        //hide error message on text change
        mBinding.etName.addTextChangedListener(new ValidationTextWatcher(mBinding.nameLayout));
        mBinding.etPhone.addTextChangedListener(new ValidationTextWatcher(mBinding.phoneLayout));
        mBinding.etMail.addTextChangedListener(new ValidationTextWatcher(mBinding.mailLayout));
        mBinding.etPassword.addTextChangedListener(new ValidationTextWatcher(mBinding.passwordLayout));

        //click listeners
        mBinding.btnBack.setOnClickListener(v->onBackPressed());
        mBinding.btnRegister.setOnClickListener(v->onRegisterButtonClicked());
        // Picking an image starts with the permission request, and the gallery only opens from its
        // callback.
        mBinding.btnChooseImage.setOnClickListener(v->requestStoragePermission());


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns a result other than RESULT_OK and changes nothing, so any
        // earlier photo is kept.
        if (requestCode == GALLERY_USER_PHOTO_REQUEST_CODE) {
            //data.getData return the content URI for the selected Image
            if (resultCode == RESULT_OK) {
                try {
                    // getting uri and converting it to get path
                    Uri selectedImage = data.getData();
                    Bitmap bitmap = null;
                    // Asks the media provider for the DATA column, a file-system path, because the
                    // upload and the compressor both work on a File.
                    String[] imageProjection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(Objects.requireNonNull(selectedImage),
                            imageProjection, null, null, null);
                    // Only the first row is read, since a single picked image yields one row.
                    Objects.requireNonNull(cursor).moveToFirst();
                    int indexImage = cursor.getColumnIndex(imageProjection[0]);
                    // This is null if the provider has no path for the row, which is reported like
                    // a missing file.
                    String picturePath = cursor.getString(indexImage);
                    cursor.close();
                    if (picturePath == null) throw new FileNotFoundException(selectedImage.toString());
                    // compress picture
                    photoFile = new File(picturePath);
                    // The compressed file replaces the original reference, and that compressed
                    // file is what sendData uploads.
                    photoFile = PhotoHelper.compressImageToFile(photoFile);
                    //showing image to user
                    InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    mBinding.imgUser.setImageBitmap(bitmap);

                } catch (IOException e) {
                    // A FileNotFoundException is an IOException, so a missing path lands here too;
                    // it is thrown before photoFile is reassigned, so any earlier photo stays.
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.error_happen_try_again), Toast.LENGTH_LONG).show();
                    Log.d("devlog", "FileNotFoundException = " + e.getMessage());
                }
            }
        }
    }

    //start storage activity after granting storage permissions
    private void requestStoragePermission() {
        // Requests all three permissions together, and the report covers the whole set.
        Dexter.withActivity(this)
                .withPermissions(

                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)



                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // The picker opens only when every requested permission is granted; a
                        // partial grant does nothing here.
                        if (report.areAllPermissionsGranted()) {
                            Intent galleryIntent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Limits the pick to image MIME types.
                            galleryIntent.setType("image/*");
                            // The result comes back to onActivityResult under the request code
                            // above.
                            startActivityForResult(Intent.createChooser(galleryIntent,getString(R.string.choose_img)), GALLERY_USER_PHOTO_REQUEST_CODE);
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            AlertDialog dialog =
                                    new AlertDialog.Builder(RegisterActivity.this)
                                            .setTitle(RegisterActivity.this.getString(R.string.permission_storrage))
                                            .setMessage(RegisterActivity.this.getString(R.string.storage_permission_msg))
                                            .setPositiveButton(RegisterActivity.this.getString(R.string.ok), (dialogInterface, which) -> {
                                                // The two checks are independent: if one permission
                                                // is granted and another permanently denied, only
                                                // this settings dialog appears.
                                                dialogInterface.dismiss();
                                                Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                // The package URI points the settings screen at this
                                                // app's own details page, where the user can grant
                                                // permissions by hand.
                                                Uri uri = Uri.fromParts("package",RegisterActivity.this.getPackageName(), null);
                                                intent.setData(uri);
                                                RegisterActivity.this.startActivity(intent);

                                            }).setNegativeButton(RegisterActivity.this.getString(R.string.cancel), (dialogInterface, which) -> dialogInterface.dismiss()).create();
                            dialog.show();
                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes on to the system prompt without showing a rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }


    /**
     * Field text is read here at send time, so a retry picks up any edits made since the last
     * attempt.
     */
    private void sendData() throws FileNotFoundException {
        userName = Objects.requireNonNull(mBinding.etName.getText()).toString();
        phone = Objects.requireNonNull(mBinding.etPhone.getText()).toString();
        mail = Objects.requireNonNull(mBinding.etMail.getText()).toString();
        password = Objects.requireNonNull(mBinding.etPassword.getText()).toString();
        full_address = Objects.requireNonNull(mBinding.etFullAddress.getText().toString());

        //check internet connection
        if(NetworkHelper.isNetworkAvailable(this)){
            // Shown before the params are built, because adding the image file can throw and the
            // caller then has to hide it.
            mBinding.progressBar.show();
            //preparing request
            RequestParams params = new RequestParams();
            params.put("name",userName);
            params.put("password",password);
            params.put("email",mail);
            params.put("city",city);
            params.put("type_build",buildType);
            params.put("phone",phone);
            params.put("group_nom",groupNumber);
            // The same value is sent as both flat and villa_nom.
            params.put("flat",flatOrVillaNumber);
            params.put("villa_nom",flatOrVillaNumber);
            params.put("building_nom",blockNumber);
            params.put("full_address",full_address);
            // RequestParams.put with a File is the call declared to throw FileNotFoundException,
            // which makes the request multipart.
            if(photoFile!=null)
                params.put("image",photoFile);

            //making the request
            AsyncHttpClient client = new AsyncHttpClient(false,80,443);
            client.post(RetrofitClient.getBaseUrl() + "register", params, new TextHttpResponseHandler() {
                // Handles network errors and non-2xx replies, which show only the generic error
                // toast.
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    Log.e("devlog",  "onFailure :(" + statusCode +"\t" + response + "//// "+throwable.getMessage() +" /// "+throwable.getCause());
                    mBinding.progressBar.hide();
                    Toast.makeText(RegisterActivity.this,getString(R.string.error_happen_try_again),Toast.LENGTH_SHORT).show();
                }
                // The spinner is hidden first, so it stops on every branch below, including the
                // JSON error.
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    mBinding.progressBar.hide();
                    try {
                        Log.i("devlog", "onSuccess");
                        JSONObject object = new JSONObject(response);
                        Log.i("devlog",  "response = " + response);
                        // Only status 1 counts as success, and then data.id is required. Any other
                        // status shows the server's message. Malformed JSON shows the error toast.
                        if (object.getInt("status")==1) {
                            Log.i("devlog", "added successfully");
                            // data.id is read as an int and passed on as text.
                            int userId = object.getJSONObject("data").getInt("id");
                            openPhoneValidationActivity(String.valueOf(userId));
                        } else {
                            Log.i("devlog", "failed to add");
                            Snackbar.make(mBinding.parentLayout,object.getString("message"),Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RegisterActivity.this,getString(R.string.error_happen_try_again),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            // Its retry button calls sendData again, which re-reads the fields but does not run
            // the validation chain.
            showNoInternetDialog();
        }
    }

    private void openPhoneValidationActivity(String userId){
        Intent intent = new Intent(this,PhoneValidationActivity.class);
        // NEW_USER tells the next screen that this is a fresh registration, along with the id
        // returned by the server.
        intent.putExtra("NEW_USER",true);
        intent.putExtra("EXTRA_USER_ID", userId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    /**
     * Checks run in order: name, phone, email, password, then address, and the chain stops at the
     * first failure, whose layout shows its own error. For example, a valid name with a bad phone
     * shows only the phone error and sends nothing.
     */
    private void onRegisterButtonClicked(){
        if(Validation.validateText(mBinding.nameLayout,mBinding.etName,getString(R.string.required_field))){
            if(Validation.validatePhone(mBinding.phoneLayout,mBinding.etPhone,getString(R.string.required_field),getString(R.string.wrong_phone))){
                if(Validation.validateEmail(mBinding.mailLayout,mBinding.etMail,getString(R.string.required_field),getString(R.string.wrong_mail))){
                    if (Validation.validatePassword(mBinding.passwordLayout,mBinding.etPassword,getString(R.string.required_field),getString(R.string.short_password))){
                       if(Validation.validateText(mBinding.fullAddressLayout,mBinding.etFullAddress,getString(R.string.required_field))){
                           try {
                               sendData();
                           } catch (FileNotFoundException e) {
                               e.printStackTrace();
                               // Needed because sendData may already have shown the spinner before
                               // adding the file threw.
                               mBinding.progressBar.hide();
                               Toast.makeText(this,getString(R.string.error_happen_try_again),Toast.LENGTH_SHORT).show();
                           }
                       }
                    }
                }
            }
        }
    }

    private void onMadinatyButtonClicked() {
        city = 1;
    }

    private void onRehabButtonClicked() {
        city = 2;
    }

    private void onVillaButtonClicked() {
        buildType = 2;
    }

    private void onFlatButtonClicked() {
        buildType = 1;
    }

    //method for making no internet dialog
    private void showNoInternetDialog()
    {
        // A titleless dialog with a transparent window background, stretched to full width so the
        // custom layout sets its own look.
        Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(d.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        d.setCancelable(true);
        d.setContentView(R.layout.no_internet_dialog);

        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        AppCompatButton btnRetry = d.findViewById(R.id.btn_no_internet_retry);
        PushDownAnim.setPushDownAnimTo(btnRetry);
        // The dialog is dismissed before resending, and a FileNotFoundException on this path is
        // only printed.
        btnRetry.setOnClickListener(v->{
            d.dismiss();
            try {
                sendData();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        });
        d.show();

    }

    //hide keyboard
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch while a view has focus hides the soft keyboard, and the event is still
        // dispatched as usual afterward, so taps reach their views.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0
                );
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void finish() {
        super.finish();
        // The reverse slide pair is played so that closing mirrors the forward transition used
        // when opening the next screen.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
}
