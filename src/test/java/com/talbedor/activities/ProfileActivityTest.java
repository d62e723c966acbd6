/*
 * Checks the profile screen against the stub backend: the stored sign-in details it shows, the
 * pharmacy icon it fetches from the server, and the phone-number update. A refused number must
 * leave both the local credentials and the server unchanged, and an accepted one must change the
 * screen, the credentials and the server together.
 */
package com.talbedor.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.talbedor.AppTestSupport;
import com.talbedor.Models.Constants;
import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    Context context;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn(context, true);
    }

    @Test
    public void profileShowsTheStoredPharmacyAndItsIconFromTheServer() throws Exception {
        // The server holds a 6x4 icon, uploaded as UploadIconActivity does.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6x4 bitmap, so its width of 6 identifies it after the round trip.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpURLConnection upload = (HttpURLConnection) new URL(Constants.WEB_API_URL + "api/prescription").openConnection();
        upload.setDoOutput(true);
        // NO_WRAP keeps the Base64 text on one line inside the JSON string.
        upload.getOutputStream().write(("{\"PharmacyId\":\"101\",\"PictureBinary\":\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}").getBytes("UTF-8"));
        // getResponseCode sends the request and blocks until the reply arrives.
        assertEquals(200, upload.getResponseCode());

        Activity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Apotek Sehat", AppTestSupport.text(activity, R.id.profile_pharmacy_name));
        assertEquals("Budi Santoso", AppTestSupport.text(activity, R.id.profile_owner_name));
        assertEquals("apotek.sehat@example.com", AppTestSupport.text(activity, R.id.profile_email));
        assertEquals("081234567890", AppTestSupport.text(activity, R.id.profile_phone));
        final ImageView icon = (ImageView) activity.findViewById(R.id.profile_image);
        // The icon loads after setup, so the test waits until it is a BitmapDrawable.
        AppTestSupport.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(6, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void changedPhoneIsSavedUnlessAnotherPharmacyUsesIt() {
        Activity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edttxt_phone)).setText("081298765432");
        activity.findViewById(R.id.btn_save).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Phone number is being used by some other pharmacy. Please use different phone number to update...",
                ShadowToast.getTextOfLatestToast());
        assertEquals("081234567890", LoginCredentials.getInstance(context).getPhoneNumber());
        assertEquals("081234567890", BackendServer.phoneNumber(101));

        ((EditText) activity.findViewById(R.id.edttxt_phone)).setText("081200001111");
        activity.findViewById(R.id.btn_save).performClick();
        AppTestSupport.idleUntil(() -> context.getString(R.string.profileUpdated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("081200001111", AppTestSupport.text(activity, R.id.profile_phone));
        assertEquals("081200001111", LoginCredentials.getInstance(context).getPhoneNumber());
        assertEquals("081200001111", BackendServer.phoneNumber(101));
    }
}
