/*
 * Shows the signed-in pharmacy's stored details and lets the user replace its phone number.
 * onCreate fills the text views from the LoginCredentials singleton, wires the save button and
 * then requests the icon. Both server calls go through post helpers whose listener callbacks run
 * when a reply arrives or the request fails. Each helper is kept in a field because its success
 * callback reads the reply from that object. A successful update writes the new number to the
 * stored credentials as well as to the screen.
 */
package com.talbedor.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.listeners.WebServiceResponseListener;
import com.talbedor.webserviceHelpers.GetProfilePicturePost;
import com.talbedor.webserviceHelpers.PharmacyRegistrationPost;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

/**
 * The stored profile of the pharmacy with its icon from the server. The phone number can be
 * changed; the server refuses a number another pharmacy uses.
 */
public class ProfileActivity extends AppCompatActivity {

    Toolbar profileToolbar;
    ImageView profileImageV;
    TextView pharmacyNameTextV, ownerNameTextV, emailTextV, phoneTextV;
    EditText edittext_phone;
    Button btn_save;
    LoginCredentials loginCredentials;
    MerchantMainActivity mainActivity;
    GetProfilePicturePost getProfilePicturePost;
    PharmacyRegistrationPost pharmacyRegistrationPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = new MerchantMainActivity();
        mainActivity.updateResources(this);

        setContentView(R.layout.activity_profile);

        // Holds the pharmacy id and salt that both requests send, and the values displayed below.
        loginCredentials = LoginCredentials.getInstance(this);
        profileToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(profileToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.profileTitle));

        profileImageV = (ImageView) findViewById(R.id.profile_image);
        pharmacyNameTextV = (TextView) findViewById(R.id.profile_pharmacy_name);
        ownerNameTextV = (TextView) findViewById(R.id.profile_owner_name);
        emailTextV = (TextView) findViewById(R.id.profile_email);
        phoneTextV = (TextView) findViewById(R.id.profile_phone);
        edittext_phone = (EditText) findViewById(R.id.edttxt_phone);
        btn_save = (Button) findViewById(R.id.btn_save);

        // These are shown from the locally stored credentials, not fetched from the server; only
        // the phone number can change on this screen.
        pharmacyNameTextV.setText(loginCredentials.getPharmacyName());
        ownerNameTextV.setText(loginCredentials.getNickName());
        emailTextV.setText(loginCredentials.getEmailAddress());
        phoneTextV.setText(loginCredentials.getPhoneNumber());

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Surrounding spaces are dropped, so input made only of spaces counts as
                    // empty.
                    String phoneNumber = edittext_phone.getText().toString().trim();
                    // An empty number sends no request.
                    if (!phoneNumber.equalsIgnoreCase("")) {
                        updateProfile(phoneNumber);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Requested only after the views exist, because the success callback sets the image on
        // profileImageV.
        getProfilePicture();
    }

    private void getProfilePicture() {
        try {
            // Kept in a field because positiveResponse reads the server reply from
            // getProfilePicturePost.result.
            getProfilePicturePost = new GetProfilePicturePost(new WebServiceResponseListener() {
                @Override
                public void preExecute() {

                }

                @Override
                public void positiveResponse() {
                    try {
                        // The reply is the icon in base64, or "false" when the pharmacy has none.
                        String picture = getProfilePicturePost.result.trim();
                        if (!picture.equalsIgnoreCase("false") && !picture.equalsIgnoreCase("")) {
                            // Malformed base64 makes decode throw, which the catch below absorbs,
                            // and bytes that form no image make decodeByteArray return null; in
                            // both cases the layout's own image stays.
                            byte[] bytes = Base64.decode(picture, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (bitmap != null) {
                                profileImageV.setImageBitmap(bitmap);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void noConnectivity() {

                }

                @Override
                public void unpublished() {

                }

                @Override
                public void jsonParsingError() {

                }

                @Override
                public void connectionFailed() {

                }
            }, ProfileActivity.this);

            // PharmacyId and PasswordSalt are sent with every request from this screen; APIFor
            // selects the server action.
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("PharmacyId", loginCredentials.getPharmacyId());
            hashMap.put("PasswordSalt", loginCredentials.getPasswordSalt());
            hashMap.put("APIFor", "GetProfilePicture");
            getProfilePicturePost.load(new Gson().toJson(hashMap));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the new phone number together with the stored name and email to the UpdateProfile
     * action. Neither the screen nor the stored credentials change until positiveResponse runs, so
     * a failed or refused request leaves the old number everywhere.
     */
    private void updateProfile(final String phoneNumber) {
        try {
            pharmacyRegistrationPost = new PharmacyRegistrationPost(new WebServiceResponseListener() {
                @Override
                public void preExecute() {

                }

                @Override
                public void positiveResponse() {
                    try {
                        // The number is stored before the views change, and the input field is
                        // then cleared for the next entry.
                        loginCredentials.setPhoneNumber(phoneNumber);
                        phoneTextV.setText(phoneNumber);
                        edittext_phone.setText(null);
                        Toast.makeText(ProfileActivity.this, getString(R.string.profileUpdated), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // A number used by another pharmacy is toasted by PharmacyRegistrationPost itself.
                @Override
                public void noConnectivity() {
                    Toast.makeText(ProfileActivity.this, getString(R.string.profileUpdateFailed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void unpublished() {

                }

                @Override
                public void jsonParsingError() {

                }

                @Override
                public void connectionFailed() {
                    Toast.makeText(ProfileActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }, ProfileActivity.this);

            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("PharmacyId", loginCredentials.getPharmacyId());
            hashMap.put("PasswordSalt", loginCredentials.getPasswordSalt());
            // Name and email are sent unchanged from the credentials, so the phone number is the
            // only value that differs from what is stored.
            hashMap.put("PharmacyName", loginCredentials.getPharmacyName());
            hashMap.put("Email", loginCredentials.getEmailAddress());
            hashMap.put("PhoneNumber", phoneNumber);
            hashMap.put("APIFor", "UpdateProfile");
            // HTML escaping is off, so characters such as & or ' in the name or email reach the
            // server as written rather than as unicode escapes.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            pharmacyRegistrationPost.load(gson.toJson(hashMap), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the activity beneath it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
