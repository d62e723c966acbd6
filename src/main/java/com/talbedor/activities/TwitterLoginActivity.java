/*
 * Launch screen that either skips straight to the orders of an already verified pharmacy or
 * collects the pharmacy's details and registers them. The click handler requires a pharmacy id,
 * copies all four fields into LoginCredentials, makes sure a PasswordSalt exists and calls
 * register. register sends those stored values, not the fields, so the credentials must be written
 * first. A positive reply moves on to AuthorizationActivity; a failed one leaves the form filled
 * in for another try.
 */
package com.talbedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.listeners.WebServiceResponseListener;
import com.talbedor.webserviceHelpers.PharmacyRegistrationPost;

import java.util.HashMap;
import java.util.UUID;

/**
 * Launcher screen. Stand-in for the Twitter sign-in: the Twitter service cannot be reached here,
 * so this form takes the pharmacy id, name, e-mail address and owner's name that the sign-in would
 * return, and registers the pharmacy with this device's PasswordSalt. A verified pharmacy goes
 * straight to its orders.
 */
public class TwitterLoginActivity extends AppCompatActivity {

    Toolbar signInToolbar;
    EditText edittext_pharmacy_id, edittext_pharmacy_name, edittext_email, edittext_owner_name;
    Button btn_sign_in;
    LoginCredentials loginCredentials;
    MerchantMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = new MerchantMainActivity();
        // Runs before setContentView so the layout is inflated with the saved language.
        mainActivity.updateResources(this);

        // The same store UploadIconActivity reads back, so the details and salt written here are
        // what its upload sends.
        loginCredentials = LoginCredentials.getInstance(this);
        // A pharmacy that finished code entry and icon upload needs no sign-in.
        if (loginCredentials.isVerifiedUser()) {
            Intent intent = new Intent(TwitterLoginActivity.this, MyOrdersActivity.class);
            startActivity(intent);
            finish();
            // Without this return the sign-in layout would still be inflated and wired on a
            // finishing activity.
            return;
        }

        setContentView(R.layout.activity_twitter_login);

        signInToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(signInToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        edittext_pharmacy_id = (EditText) findViewById(R.id.edttxt_pharmacy_id);
        edittext_pharmacy_name = (EditText) findViewById(R.id.edttxt_pharmacy_name);
        edittext_email = (EditText) findViewById(R.id.edttxt_email);
        edittext_owner_name = (EditText) findViewById(R.id.edttxt_owner_name);
        btn_sign_in = (Button) findViewById(R.id.btn_sign_in);

        btn_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String pharmacyId = edittext_pharmacy_id.getText().toString().trim();
                    // Only the pharmacy id is required; the name, e-mail and owner fields may be
                    // sent empty.
                    if (pharmacyId.equalsIgnoreCase("")) {
                        Toast.makeText(TwitterLoginActivity.this, getString(R.string.signInEmptyPharmacyId), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stores what the sign-in returns and this device's salt, made once.
                    loginCredentials.setPharmacyId(pharmacyId);
                    loginCredentials.setPharmacyName(edittext_pharmacy_name.getText().toString().trim());
                    loginCredentials.setEmailAddress(edittext_email.getText().toString().trim());
                    loginCredentials.setNickName(edittext_owner_name.getText().toString().trim());
                    if (loginCredentials.getPasswordSalt().equals("")) {
                        loginCredentials.setPasswordSalt(UUID.randomUUID().toString());
                    }
                    // Sends what was just stored; a repeat click posts again with the same salt.
                    register();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers the pharmacy with the stored details; once the server holds them the pharmacy
     * enters its confirmation code, otherwise it stays on the form.
     */
    private void register() {
        PharmacyRegistrationPost pharmacyRegistrationPost = new PharmacyRegistrationPost(new WebServiceResponseListener() {
            @Override
            public void preExecute() {

            }

            @Override
            public void positiveResponse() {
                // Finishing removes the form from the back stack, so going back from the code
                // screen does not return here.
                Intent intent = new Intent(TwitterLoginActivity.this, AuthorizationActivity.class);
                startActivity(intent);
                finish();
            }

            // Both failure kinds only show a message; the form keeps its text and the stored
            // details stay, so a second click resends them.
            @Override
            public void noConnectivity() {
                Toast.makeText(TwitterLoginActivity.this, getString(R.string.signInFailed), Toast.LENGTH_SHORT).show();
            }

            // An unpublished reply or a JSON parsing error does nothing visible; the form simply
            // stays.
            @Override
            public void unpublished() {

            }

            @Override
            public void jsonParsingError() {

            }

            @Override
            public void connectionFailed() {
                Toast.makeText(TwitterLoginActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        }, TwitterLoginActivity.this);

        // Built from loginCredentials, not the text fields, so it carries exactly what the click
        // handler stored, including the DeviceId from getDeviceGuid that the form never asks for.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("PharmacyId", loginCredentials.getPharmacyId());
        hashMap.put("PharmacyName", loginCredentials.getPharmacyName());
        hashMap.put("OwnerName", loginCredentials.getNickName());
        hashMap.put("EmailAddress", loginCredentials.getEmailAddress());
        hashMap.put("PasswordSalt", loginCredentials.getPasswordSalt());
        hashMap.put("DeviceId", loginCredentials.getDeviceGuid());
        hashMap.put("APIFor", "PharmacyRegistration");
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        pharmacyRegistrationPost.load(gson.toJson(hashMap), false);
    }
}
