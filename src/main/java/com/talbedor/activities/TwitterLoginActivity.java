package com.talbedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;

/**
 * Launcher screen. Stand-in for the Twitter sign-in: the Twitter service cannot be reached here,
 * so this form takes the pharmacy id, name and e-mail address that the sign-in would return. It
 * contacts no server. A verified pharmacy goes straight to its orders.
 */
public class TwitterLoginActivity extends AppCompatActivity {

    Toolbar signInToolbar;
    EditText edittext_pharmacy_id, edittext_pharmacy_name, edittext_email;
    Button btn_sign_in;
    LoginCredentials loginCredentials;
    MerchantMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = new MerchantMainActivity();
        // Runs before setContentView so the layout is inflated with the saved language.
        mainActivity.updateResources(this);

        loginCredentials = LoginCredentials.getInstance(this);
        // A pharmacy that finished code entry and icon upload needs no sign-in.
        if (loginCredentials.isVerifiedUser()) {
            Intent intent = new Intent(TwitterLoginActivity.this, MyOrdersActivity.class);
            startActivity(intent);
            finish();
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
        btn_sign_in = (Button) findViewById(R.id.btn_sign_in);

        btn_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String pharmacyId = edittext_pharmacy_id.getText().toString().trim();
                    if (pharmacyId.equalsIgnoreCase("")) {
                        Toast.makeText(TwitterLoginActivity.this, getString(R.string.signInEmptyPharmacyId), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stores what the sign-in returns, then the pharmacy enters its confirmation code.
                    loginCredentials.setPharmacyId(pharmacyId);
                    loginCredentials.setPharmacyName(edittext_pharmacy_name.getText().toString().trim());
                    loginCredentials.setEmailAddress(edittext_email.getText().toString().trim());

                    Intent intent = new Intent(TwitterLoginActivity.this, AuthorizationActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
