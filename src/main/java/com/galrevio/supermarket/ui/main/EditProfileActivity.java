/*
 * Edits the user's profile. The fields are filled from SharedPreferenceManager, validated on save,
 * and posted with AsyncHttpClient as form data to the EditProfile endpoint under Retrofit's base
 * URL; the form becomes multipart when a new photo is attached. A photo is picked from the gallery
 * after Dexter grants camera and storage permissions. onActivityResult then resolves the photo's
 * file path, compresses it into photoFile and shows a preview. A reply with status 1 writes the
 * typed values and the server's image URL back to preferences and closes the screen; otherwise the
 * server's message is shown.
 */
package com.galrevio.supermarket.ui.main;

import android.Manifest;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.databinding.ActivityEditProfileBinding;
import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.galrevio.supermarket.utils.NetworkHelper;
import com.galrevio.supermarket.utils.PhotoHelper;
import com.galrevio.supermarket.utils.Validation;
import com.galrevio.supermarket.utils.ValidationTextWatcher;
import com.bumptech.glide.Glide;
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

public class EditProfileActivity extends AppCompatActivity {
    private ActivityEditProfileBinding mBinding;
    /**
     * The compressed image picked in this session. While it is null, sendData leaves out the image
     * part.
     */
    private File photoFile = null;
    /**
     * Tags the gallery pick so that onActivityResult acts only on its own result.
     */
    private static final int GALLERY_USER_PHOTO_REQUEST_CODE = 401;
    /**
     * Starts from the stored USER_CITY value, or -1 when none is stored; onMadinatyButtonClicked
     * and onRehabButtonClicked overwrite it.
     */
    private int city;
    /**
     * Starts from the stored USER_BUILD_TYPE value, or -1 when none is stored; the villa and flat
     * handlers overwrite it.
     */
    private int buildType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_edit_profile);
        // Both buttons get the press-down animation in a single call.
        PushDownAnim.setPushDownAnimTo(mBinding.btnSave, mBinding.btnEditPassword);
        mBinding.progressBar.hide();
        mBinding.etName.addTextChangedListener(new ValidationTextWatcher(mBinding.nameLayout));
        mBinding.etMail.addTextChangedListener(new ValidationTextWatcher(mBinding.mailLayout));
        mBinding.etPhone.addTextChangedListener(new ValidationTextWatcher(mBinding.phoneLayout));
        mBinding.btnBack.setOnClickListener(v -> onBackPressed());
        mBinding.btnSave.setOnClickListener(v -> onSaveButtonClicked());
        mBinding.imgUser.setOnClickListener(v -> requestStoragePermission());
        mBinding.btnEditPassword.setOnClickListener(v -> openEditPasswordActivity());
        city = SharedPreferenceManager.getInstance().getInt("USER_CITY", -1);
        buildType = SharedPreferenceManager.getInstance().getInt("USER_BUILD_TYPE", -1);
        Glide.with(this)
                .load(SharedPreferenceManager.getInstance().getString("USER_IMAGE", ""))
                .placeholder(R.drawable.user)
                .into(mBinding.imgUser);
        // Fills the text fields with the last values saved in preferences.
        setData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes fall through untouched.
        if (requestCode == GALLERY_USER_PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                Uri selectedImage = data.getData();
                // Asks the media provider for the DATA column, the file-system path of the picked
                // image.
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(Objects.requireNonNull(selectedImage), filePath, null, null, null);
                // Only the first row is read; the picked URI points at one image.
                Objects.requireNonNull(cursor).moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePath[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                // A picker may give no file path; that is reported like a missing file.
                if (picturePath == null) throw new FileNotFoundException(selectedImage.toString());
                photoFile = new File(picturePath);
                // The compressed file is what gets uploaded. The preview below is decoded from the
                // original URI, not from this file.
                photoFile = PhotoHelper.compressImageToFile(photoFile);
                InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                Bitmap userImage = BitmapFactory.decodeStream(imageStream);
                // Closes the stream as soon as the bitmap is decoded.
                imageStream.close();
                // Clearing Glide first stops a pending load from the stored image URL from
                // replacing the chosen preview.
                Glide.with(this).clear(mBinding.imgUser);
                mBinding.imgUser.setImageBitmap(userImage);
            } catch (IOException e) {
                // Any IOException lands here, including the missing-path case and a failing
                // openInputStream. If the failure comes after the compression step, photoFile
                // keeps the new file.
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.error_happen_try_again), Toast.LENGTH_LONG).show();
                Log.d("applog", "FileNotFoundException = " + e.getMessage());
            }
        }

    }

    /**
     * Asks for all three permissions together, and the picker opens only when every one is
     * granted.
     */
    private void requestStoragePermission() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // If a permission is denied but none permanently, neither branch runs and the tap
                // does nothing.
                if (report.areAllPermissionsGranted()) {
                    // Picks from external images; the chooser lets the user choose which app
                    // handles the pick.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_img)), GALLERY_USER_PHOTO_REQUEST_CODE);
                } else if (report.isAnyPermissionPermanentlyDenied()) {
                    // open Settings
                    new AlertDialog.Builder(EditProfileActivity.this)
                            .setTitle(getString(R.string.permission_storrage))
                            .setMessage(getString(R.string.storage_permission_msg))
                            .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                                // OK closes the dialog and opens this app's details page in system
                                // Settings, where permanently denied permissions can be granted
                                // again.
                                dialogInterface.dismiss();

                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package URI built from this app's own package name selects its
                                // details page.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            })
                            .setNegativeButton(getString(R.string.cancel), ((dialogInterface, i) ->
                                    dialogInterface.dismiss()))
                            .create().show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Goes straight on to the system prompt without showing a rationale.
                permissionToken.continuePermissionRequest();
            }
        }).check();

    }

    /**
     * Declared to throw FileNotFoundException because RequestParams.put with a File does.
     */
    private void sendData() throws FileNotFoundException {
        if (NetworkHelper.isNetworkAvailable(this)) {
            mBinding.progressBar.show();
            RequestParams params = new RequestParams();
            params.put("name", Objects.requireNonNull(mBinding.etName.getText()).toString());
            params.put("email", Objects.requireNonNull(mBinding.etMail.getText()).toString());
            params.put("phone", Objects.requireNonNull(mBinding.etPhone.getText()).toString());
            params.put("full_address", Objects.requireNonNull(mBinding.etFullAddress.getText()).toString());
            params.put("id", SharedPreferenceManager.getInstance().getString("USER_ID", ""));
            // The image is attached only after a successful pick in this session.
            if (photoFile != null)
                params.put("image", photoFile);
            // The false argument leaves the library's no-HTTP-response workaround off; 80 and 443
            // are the HTTP and HTTPS ports.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            // The path is appended directly to the Retrofit base URL, so that URL must end with a
            // slash.
            client.post(RetrofitClient.getBaseUrl() + "EditProfile", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("applog", "onFailure :(" + statusCode + "\t" + responseString + "//// " + throwable.getMessage() + " /// " + throwable.getCause());
                    mBinding.progressBar.hide();
                    Toast.makeText(EditProfileActivity.this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    mBinding.progressBar.hide();
                    try {
                        Log.i("applog", "onSuccess");
                        // The reply must be JSON with an integer status. Non-JSON text or a
                        // missing key raises JSONException and shows the generic error.
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.getInt("status") == 1) {
                            Log.i("applog", "added successfully");
                            // Stores the text fields before the image URL. If data.image is
                            // missing, the next line throws after those values are already saved.
                            saveToLocal();
                            // Uses the image URL returned by the server, so preferences hold
                            // whatever the server now reports.
                            SharedPreferenceManager.getInstance().put("USER_IMAGE", jsonObject.getJSONObject("data").getString("image"));
                            Toast.makeText(EditProfileActivity.this,
                                    getString(R.string.information_updated_successfully), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Log.i("applog", "failed to add");
                            // Shows the server's own message; if that key is absent, the
                            // JSONException catch handles it.
                            Snackbar.make(mBinding.parentLayout, jsonObject.getString("message"),
                                    Snackbar.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(EditProfileActivity.this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            mBinding.progressBar.hide();
            // The dialog's retry calls sendData again, which rechecks the network.
            showNoInternetDialog();
        }
    }

    /**
     * Retry dismisses the dialog first. A FileNotFoundException from sendData is only printed, so
     * that attempt does nothing visible.
     */
    private void showNoInternetDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.no_internet_dialog);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        AppCompatButton btnRetry = dialog.findViewById(R.id.btn_no_internet_retry);
        PushDownAnim.setPushDownAnimTo(btnRetry);
        btnRetry.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                sendData();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        });
        dialog.show();
    }

    /**
     * Empty strings are used for any profile value that was never stored.
     */
    private void setData() {
        mBinding.etName.setText(SharedPreferenceManager.getInstance().getString("USER_NAME", ""));
        mBinding.etPhone.setText(SharedPreferenceManager.getInstance().getString("USER_PHONE", ""));
        mBinding.etMail.setText(SharedPreferenceManager.getInstance().getString("USER_EMAIL", ""));
        mBinding.etFullAddress.setText(SharedPreferenceManager.getInstance().getString("USER_FULL_ADDRESS", ""));
        Glide.with(this)
                .load(SharedPreferenceManager.getInstance().getString("USER_IMAGE", ""))
                .placeholder(R.drawable.user)
                .into(mBinding.imgUser);
    }

    private void onSaveButtonClicked() {
        // The checks run in the order name, phone, email, address, and stop at the first failure
        // because of &&.
        if (Validation.validateText(mBinding.nameLayout, mBinding.etName, getString(R.string.required_field)) &&
                Validation.validatePhone(mBinding.phoneLayout, mBinding.etPhone,
                        getString(R.string.required_field), getString(R.string.wrong_phone)) &&
                Validation.validateEmail(mBinding.mailLayout, mBinding.etMail,
                        getString(R.string.required_field), getString(R.string.wrong_mail)) &&
                Validation.validateText(mBinding.fullAddressLayout, mBinding.etFullAddress, getString(R.string.required_field))
        ) {
            try {
                // Returns once the request is queued; the result comes later in the response
                // handler.
                sendData();
                Log.i("applog", "send data tried");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i("applog", "FileNotFoundException");
            }
        }
    }

    /**
     * Only the four text fields are stored here; the image URL is written separately from the
     * server reply.
     */
    private void saveToLocal() {
        SharedPreferenceManager.getInstance().put("USER_NAME", Objects.requireNonNull(mBinding.etName.getText()).toString());
        SharedPreferenceManager.getInstance().put("USER_FULL_ADDRESS", Objects.requireNonNull(mBinding.etFullAddress.getText()).toString());
        SharedPreferenceManager.getInstance().put("USER_EMAIL", Objects.requireNonNull(mBinding.etMail.getText()).toString());
        SharedPreferenceManager.getInstance().put("USER_PHONE", Objects.requireNonNull(mBinding.etPhone.getText()).toString());
    }

    private void onMadinatyButtonClicked() {
        // Overwrites the city value that was loaded from USER_CITY.
        city = 1;
    }

    private void onRehabButtonClicked() {
        // Overwrites the city value that was loaded from USER_CITY.
        city = 2;
    }

    private void onVillaButtonClicked() {
        // Overwrites the build type that was loaded from USER_BUILD_TYPE.
        buildType = 2;
    }

    private void onFlatButtonClicked() {
        // Overwrites the build type that was loaded from USER_BUILD_TYPE.
        buildType = 1;

    }

    /**
     * Opens EditPasswordActivity on top without finishing this screen, so Back returns here. The
     * slide runs the opposite way to the one in finish.
     */
    private void openEditPasswordActivity() {
        Intent intent = new Intent(this, EditPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch anywhere hides the keyboard while a field holds focus.
        if (getCurrentFocus() != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Gives Back, the back button and a successful save the same slide-out exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
