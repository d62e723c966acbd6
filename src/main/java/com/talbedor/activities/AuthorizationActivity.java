/*
 * Asks the user for a confirmation code and sends it, with the stored pharmacy id, as JSON through
 * AuthenticateMerchantPost. On success it moves to MyOrdersActivity or UploadIconActivity,
 * depending on whether an icon is already uploaded. onCreate applies the saved language, wires the
 * views, asks for camera and storage permissions and attaches the submit listener. The language
 * menu saves a choice and rewrites the visible strings in place through refreshString.
 * LoginCredentials is the shared store: it supplies the pharmacy id and the icon flag, and it
 * receives the auth-code and verified-user flags.
 */
package com.talbedor.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talbedor.Models.LoginCredentials;
import com.talbedor.Models.SignInEntity;
import com.talbedor.NewUI.RobotoTextView;
import com.talbedor.R;
import com.talbedor.listeners.WebServiceResponseListener;
import com.talbedor.webserviceHelpers.AuthenticateMerchantPost;
import com.google.gson.Gson;

public class AuthorizationActivity extends AppCompatActivity {

    AuthenticateMerchantPost authenticateMerchantPost;
    Toolbar authToolbar;
    EditText edittext_confirm_code;
    /**
     * Holds the text read from the code field on the most recent submit.
     */
    String confirmationText = null;
    Button btn_submit;
    String TAG = "AuthorizationActivity";

    private static final String MyPREFERENCES = null;
    RobotoTextView invalid_textV, executiveTextV;

    LoginCredentials loginCredentials;
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * All three permissions are requested together, and PERMISSION_REQUEST_CODE identifies that
     * request when its result arrives in onRequestPermissionsResult.
     */
    String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    SharedPreferences app_preference = null;

    /**
     * Created with new and used here only for its language helpers, updateResources and
     * saveLanguageToSharePref.
     */
    MerchantMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //mainActivity to change language at runtime
        mainActivity = new MerchantMainActivity();
        mainActivity.updateResources(this);

        setContentView(R.layout.executive_contact);

        loginCredentials = LoginCredentials.getInstance(this);
        authToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(authToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Set the name of the toolbar
        getSupportActionBar().setTitle(getString(R.string.app_name));

        btn_submit = (Button) findViewById(R.id.btn_submit);
        edittext_confirm_code = (EditText) findViewById(R.id.edttxt_confirmation);
        invalid_textV = (RobotoTextView) findViewById(R.id.invalid_text);
        executiveTextV = (RobotoTextView) findViewById(R.id.executive_contact_text);

        // Because && binds before ||, the version check applies only to the write-storage test, so
        // a missing read-storage or camera permission leads to a request on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ActivityCompat.checkSelfPermission(AuthorizationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(AuthorizationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(AuthorizationActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            requestPermission();
        }

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    confirmationText = edittext_confirm_code.getText().toString();
                    // The old error text is cleared first, so an empty code leaves the label blank
                    // and sends no request.
                    invalid_textV.setText(null);
                    if (confirmationText == null || confirmationText.equalsIgnoreCase("")) {

                    } else {
                        verifyAuthCode(confirmationText);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    //This API is used for verify the user as Pharmacy.
    private void verifyAuthCode(String authCode) {

        // The listener callbacks run only after callHTTP below; the request itself is built
        // further down and is sent only if both ids parse as integers.
        try {
            authenticateMerchantPost = new AuthenticateMerchantPost(new WebServiceResponseListener() {
                @Override
                public void preExecute() {

                }

                @Override
                public void positiveResponse() {

                    try {
                        // Hides the keyboard from whichever view has focus before this screen is
                        // left.
                        View view = AuthorizationActivity.this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        // The code is recorded as accepted before the next screen is chosen,
                        // whichever branch follows.
                        loginCredentials.saveAuthCode(true);

                        // The user is marked verified only when an icon is already uploaded;
                        // otherwise the upload screen comes next, and finish() keeps back from
                        // returning to code entry in both cases.
                        if (loginCredentials.isIconUploaded()) {
                            loginCredentials.setVerifiedUser(true);
                            Intent intent = new Intent(AuthorizationActivity.this, MyOrdersActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(AuthorizationActivity.this, UploadIconActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void noConnectivity() {
                    // A noConnectivity result is shown like a rejected code: the field is cleared
                    // and the invalid-code message appears.
                    edittext_confirm_code.setText(null);
                    invalid_textV.setText(getString(R.string.invalidcode));
                }

                @Override
                public void unpublished() {

                }

                @Override
                public void jsonParsingError() {

                }

                @Override
                public void connectionFailed() {
                    // A connection failure only shows a toast and leaves the entered code in the
                    // field.
                    Toast.makeText(AuthorizationActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();

                }
            }, AuthorizationActivity.this);


            String json = null;
            SignInEntity authEntity = new SignInEntity();
            try {
                // Pharmacy id and code are sent as integers, so "0123" goes out as 123. A code
                // like "12a", or one above 2147483647, throws here and is shown as invalid.
                authEntity.PharmacyId = Integer.valueOf(loginCredentials.getPharmacyId());
                // A missing or non-numeric stored pharmacy id fails the same way as a bad code, so
                // the user sees the invalid-code message.
                authEntity.OTP = Integer.valueOf(authCode);
                authEntity.APIFor = "PharmacyAuthentication";

                Gson gson = new Gson();
                json = gson.toJson(authEntity);
            } catch (Exception e) {
                Log.i(TAG, e.getLocalizedMessage());
                invalid_textV.setText(getString(R.string.invalidcode));
                return;
            }
            // Reached only when json was built, because the parse failure above returns before
            // this point.
            authenticateMerchantPost.callHTTP(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If the system reports that a rationale is due for any of the three permissions, nothing is
     * asked or shown; otherwise all three are requested in one call.
     */
    private void requestPermission() {
        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for PERMISSION_REQUEST_CODE are read; permissions and grantResults are
        // matched by the same index, and no branch below changes any state.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                try {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {

                            } else {

                            }
                        }

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {

                            } else {

                            }
                        }
                        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {

                            } else {

                            }
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
        }
    }

    //For giving the option of changing the Language.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.language_select, menu);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    //For changing the Language at Runtime
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A language item saves the choice and rewrites the screen's strings; any other item,
        // including home, goes to the superclass.
        boolean ret = true;
        switch (item.getItemId()) {

            case R.id.chooseBahasa:
                mainActivity.saveLanguageToSharePref(AuthorizationActivity.this, getString(R.string.bahasaIndonesia));
                refreshString();
                break;

            case R.id.chooseEnglish:
                mainActivity.saveLanguageToSharePref(AuthorizationActivity.this, getString(R.string.english));
                refreshString();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public void refreshString() {
        try {
            // The locale is updated first so the getString calls below return the new language,
            // since the views still hold text from the old one.
            mainActivity.updateResources(this);
            btn_submit.setText(getString(R.string.submit));
            executiveTextV.setText(getString(R.string.executiveText));
            edittext_confirm_code.setHint(getString(R.string.enter_confirmation_code));
            getSupportActionBar().setTitle(getString(R.string.app_name));
            String invalidText = invalid_textV.getText().toString();
            if (invalidText != null) {
                // The error label is re-translated only when it holds one of these two known
                // texts; for example, "Kode otentikasi salah" becomes the invalidcode string of
                // the newly chosen language, and any other text stays as it is.
                if (invalidText.equalsIgnoreCase("Invalid Authorization Code!") || invalidText.equalsIgnoreCase("Kode otentikasi salah")) {
                    invalid_textV.setText(getString(R.string.invalidcode));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
