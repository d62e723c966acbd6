/*
 * Lets a pharmacy pick a picture as its icon, store it and upload it, and on success marks it
 * verified and starts loading its orders. The button opens the system picker. onActivityResult
 * decodes the chosen image, re-encodes it as JPEG, writes the icon file and passes the Base64 of
 * the same bytes to uploadIcon. On success the upload's reply sets the flags in LoginCredentials
 * and requests the orders. No connectivity or a failed connection deletes the file through
 * uploadRefused. onStop then closes this screen once the flags say verified.
 */
package com.talbedor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.listeners.WebServiceResponseListener;
import com.talbedor.webserviceHelpers.GettingOrdersInBackGround;
import com.talbedor.webserviceHelpers.PharmacyLicensePost;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The pharmacy picks its icon. The picture is saved as the icon file and uploaded; once the server
 * stores it the pharmacy is verified and its orders are loaded, which opens the orders screen.
 */
public class UploadIconActivity extends AppCompatActivity {

    /**
     * Tags the picker request so onActivityResult ignores results of any other request.
     */
    private static final int PICK_IMAGE_REQUEST = 100;
    /**
     * Fixed name under the app's private files directory; each new pick overwrites the previous
     * icon.
     */
    private static final String ICON_FILE_NAME = "ProfilePicture.jpg";

    Toolbar uploadToolbar;
    Button btn_choose_icon;
    ImageView iconImageV;
    LoginCredentials loginCredentials;
    MerchantMainActivity mainActivity;
    PharmacyLicensePost pharmacyLicensePost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = new MerchantMainActivity();
        mainActivity.updateResources(this);

        setContentView(R.layout.activity_upload_icon);

        loginCredentials = LoginCredentials.getInstance(this);
        uploadToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(uploadToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.uploadIconTitle));

        btn_choose_icon = (Button) findViewById(R.id.btn_choose_icon);
        iconImageV = (ImageView) findViewById(R.id.icon_image);

        btn_choose_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Any image type the picker offers is accepted; the result is decoded and
                    // re-encoded, so the source format only has to be decodable.
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_IMAGE_REQUEST);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Once the pharmacy is verified, the orders screen that GettingOrdersInBackGround opened has
     * replaced this one. Finishing here, not right after the request, keeps its progress dialog's
     * window until the reply has dismissed it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (loginCredentials.isVerifiedUser()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request or an answer with no URI leaves the current icon and
        // file untouched.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            Uri imageUri = data.getData();
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            // decodeStream returns null for content that is not a decodable image, which the check
            // below reports.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.image_decoding), Toast.LENGTH_SHORT).show();
                return;
            }

            // The JPEG bytes are both the icon file and the uploaded picture.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 90 of 100; a PNG or other format is converted here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            byte[] jpeg = bytes.toByteArray();

            // Written before the upload, so the file exists while the request is in flight;
            // uploadRefused removes it if the upload is not stored.
            FileOutputStream out = new FileOutputStream(getIconFile());
            out.write(jpeg);
            out.close();

            iconImageV.setImageBitmap(bitmap);
            // NO_WRAP keeps the Base64 text on one line, without the newlines the default flags
            // insert every 76 characters, so it sits in the JSON as one plain string value.
            uploadIcon(Base64.encodeToString(jpeg, Base64.NO_WRAP));
        } catch (Exception ex) {
            ex.printStackTrace();
            // A read, decode or write failure gets the same message as an undecodable image.
            Toast.makeText(this, getString(R.string.image_decoding), Toast.LENGTH_SHORT).show();
        }
    }

    private File getIconFile() {
        return new File(getFilesDir(), ICON_FILE_NAME);
    }

    private void uploadIcon(String pictureBinary) {
        try {
            pharmacyLicensePost = new PharmacyLicensePost(new WebServiceResponseListener() {
                @Override
                public void preExecute() {

                }

                @Override
                public void positiveResponse() {
                    try {
                        // Both flags are set before the orders request, so the onStop check
                        // already sees a verified pharmacy when the orders screen covers this one.
                        loginCredentials.setIconUploaded(true);
                        loginCredentials.setVerifiedUser(true);

                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        // StoreId is sent as a number, so the stored pharmacy id has to parse as
                        // an int; if it does not, the catch below ends the handler with the flags
                        // already set and no orders requested.
                        hashMap.put("StoreId", Integer.valueOf(loginCredentials.getPharmacyId()));
                        hashMap.put("PasswordSalt", loginCredentials.getPasswordSalt());
                        hashMap.put("APIFor", "GetOrders");
                        String json = new Gson().toJson(hashMap);
                        // The first load opens MyOrdersActivity once the orders are stored.
                        new GettingOrdersInBackGround(UploadIconActivity.this, true, false).load(json, true, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Connection problems both go to uploadRefused; an unpublished reply or a JSON
                // parsing error changes nothing here, leaving the file and preview in place.
                @Override
                public void noConnectivity() {
                    uploadRefused();
                }

                @Override
                public void unpublished() {

                }

                @Override
                public void jsonParsingError() {

                }

                @Override
                public void connectionFailed() {
                    uploadRefused();
                }
            }, UploadIconActivity.this);

            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("PharmacyId", loginCredentials.getPharmacyId());
            hashMap.put("PasswordSalt", loginCredentials.getPasswordSalt());
            // The Base64 JPEG from onActivityResult; PharmacyId goes as the stored string, unlike
            // the numeric StoreId of the orders request.
            hashMap.put("PictureBinary", pictureBinary);
            hashMap.put("APIFor", "UploadPharmacyIcon");
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            pharmacyLicensePost.load(gson.toJson(hashMap), false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The server did not store the icon: the local copy is dropped so it is not shown as the
     * pharmacy's icon, and the pharmacy stays here to pick again.
     */
    private void uploadRefused() {
        try {
            // delete returns false when there is no file; that case needs no handling.
            getIconFile().delete();
            iconImageV.setImageDrawable(null);
            Toast.makeText(UploadIconActivity.this, getString(R.string.uploadIconFailed), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
