/*
 * Robolectric tests of the sign-in path against BackendServer: the pharmacy id form, the
 * authorization code screen, the icon upload and the logout from the orders drawer. setUp starts
 * the backend; most tests then sign in unverified through AppTestSupport and walk the screens in
 * the order the app opens them. Each step checks which activity was started and what
 * LoginCredentials holds. pendingInStore counts the pending orders in the local store, which fills
 * only once the orders are loaded with a salt the backend accepts.
 */
package com.talbedor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.talbedor.AppTestSupport;
import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    Context context;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String opened(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private int pendingInStore() {
        // Of the seven tab flags only the first is set; PushTest uses the same flag to read the
        // pending orders.
        return new MerchantMainActivity().getHomeScreenActivties(context, "101", null, true, false, false, false, false, false, false).size();
    }

    private Activity submitCode(String code) {
        final Activity activity = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        type(activity, R.id.edttxt_confirmation, code);
        activity.findViewById(R.id.btn_submit).performClick();
        // The screen finishes once it has opened the next one, so finishing marks that the reply
        // was handled.
        AppTestSupport.idleUntil(() -> activity.isFinishing());
        return activity;
    }

    @Test
    public void signInRegistersThePharmacyWithThisDevicesSaltAndAsksForTheCode() {
        final Activity activity = Robolectric.buildActivity(TwitterLoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_sign_in).performClick();
        // An empty id is turned away on the device: a toast appears, no request is sent and no
        // screen is started.
        assertEquals(context.getString(R.string.signInEmptyPharmacyId), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The server refuses a pharmacy it does not hold: the form stays.
        type(activity, R.id.edttxt_pharmacy_id, "999");
        activity.findViewById(R.id.btn_sign_in).performClick();
        AppTestSupport.idleUntil(() -> context.getString(R.string.signInFailed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        LoginCredentials credentials = LoginCredentials.getInstance(context);
        // The salt already exists after the refused attempt and must stay the same through the
        // retry. updateProfile stores the registering salt, and getOrders later rejects any other
        // salt through wrongSalt.
        String salt = credentials.getPasswordSalt();
        assertFalse(salt.isEmpty());

        type(activity, R.id.edttxt_pharmacy_id, "101");
        type(activity, R.id.edttxt_pharmacy_name, "Apotek Sehat");
        type(activity, R.id.edttxt_email, "apotek.sehat@example.com");
        type(activity, R.id.edttxt_owner_name, "Budi Santoso");
        activity.findViewById(R.id.btn_sign_in).performClick();
        AppTestSupport.idleUntil(() -> activity.isFinishing());
        assertEquals(AuthorizationActivity.class.getName(), opened(activity));
        assertEquals("101", credentials.getPharmacyId());
        assertEquals("Apotek Sehat", credentials.getPharmacyName());
        assertEquals("apotek.sehat@example.com", credentials.getEmailAddress());
        assertEquals("Budi Santoso", credentials.getNickName());
        assertEquals(salt, credentials.getPasswordSalt());

        // The orders load with the salt the server now holds for this device.
        credentials.setVerifiedUser(true);
        // The wait ends only once the two pending orders of store 101 are stored, which needs
        // getOrders to accept the salt registered above.
        Robolectric.buildActivity(MyOrdersActivity.class).setup();
        AppTestSupport.idleUntil(() -> pendingInStore() == 2);
    }

    @Test
    public void rightCodeOpensIconUploadOrTheOrdersOnceTheIconIsUp() {
        LoginCredentials credentials = AppTestSupport.signIn(context, false);
        // 1234 is taken as the right code for the signed-in pharmacy. Before the icon is up, the
        // code is saved but the pharmacy is not yet verified, and the icon upload screen comes
        // next.
        assertEquals(UploadIconActivity.class.getName(), opened(submitCode("1234")));
        assertTrue(credentials.isAuthCodeSaved());
        assertFalse(credentials.isVerifiedUser());

        credentials.setIconUploaded(true);
        // With the icon marked as uploaded, the same code skips the upload and verifies the
        // pharmacy at once.
        assertEquals(MyOrdersActivity.class.getName(), opened(submitCode("1234")));
        assertTrue(credentials.isVerifiedUser());
    }

    @Test
    public void wrongEmptyOrUnsentCodeStaysAndTheMessageFollowsTheLanguage() {
        AppTestSupport.signIn(context, false);
        final Activity activity = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        activity.findViewById(R.id.btn_submit).performClick();
        // An empty code is not sent, and no dialog of any kind appears.
        assertNull(ShadowDialog.getLatestDialog());

        type(activity, R.id.edttxt_confirmation, "9999");
        activity.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.idleUntil(() -> !AppTestSupport.text(activity, R.id.invalid_text).isEmpty());
        // A wrong code keeps the screen open, shows the message and clears the field for another
        // try.
        assertEquals("Invalid Authorization Code!", AppTestSupport.text(activity, R.id.invalid_text));
        assertEquals("", AppTestSupport.text(activity, R.id.edttxt_confirmation));

        // Switching the language from the menu redraws both the shown message and the button text
        // at once; switching back restores the English message.
        shadowOf(activity).clickMenuItem(R.id.chooseBahasa);
        assertEquals("Kode otentikasi salah", AppTestSupport.text(activity, R.id.invalid_text));
        assertEquals("Kirim", AppTestSupport.text(activity, R.id.btn_submit));
        shadowOf(activity).clickMenuItem(R.id.chooseEnglish);
        assertEquals("Invalid Authorization Code!", AppTestSupport.text(activity, R.id.invalid_text));

        // While silent is set, the backend closes every connection without a reply. The app then
        // sees an unreachable server: it shows the connection toast and keeps the typed code.
        BackendServer.silent = true;
        type(activity, R.id.edttxt_confirmation, "1234");
        activity.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", AppTestSupport.text(activity, R.id.edttxt_confirmation));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void uploadedIconVerifiesThePharmacyAndOpensItsOrders() throws Exception {
        LoginCredentials credentials = AppTestSupport.signIn(context, false);
        credentials.saveAuthCode(true);
        File picked = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 6 by 4 PNG is written to the cache dir; it is the image that the faked picker
            // result points to.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File icon = new File(context.getFilesDir(), "ProfilePicture.jpg");

        // Signed in with an id the server does not know: the upload is refused.
        credentials.setPharmacyId("999");
        final Activity activity = Robolectric.buildActivity(UploadIconActivity.class).setup().get();
        activity.findViewById(R.id.btn_choose_icon).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker result is delivered by hand. uploadIcon on the backend fails for an unknown
        // pharmacy, so no icon file is written and the pharmacy stays unverified.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.uploadIconFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(icon.exists());
        assertFalse(credentials.isVerifiedUser());
        assertFalse(activity.isFinishing());

        credentials.setPharmacyId("101");
        // Answering the same picker intent again runs the upload once more, without another button
        // click.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // peek leaves the started intent in place, so it can be taken below and used to build the
        // orders screen.
        AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(icon.exists());
        assertTrue(credentials.isIconUploaded() && credentials.isVerifiedUser());
        // The two pending orders of store 101 are already stored before the orders screen is
        // built.
        assertEquals(2, pendingInStore());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOrdersActivity.class.getName(), next.getComponent().getClassName());

        Activity orders = Robolectric.buildActivity(MyOrdersActivity.class, next).setup().get();
        assertEquals(2, ((ListView) orders.findViewById(R.id.lv_my_orders)).getAdapter().getCount());
    }

    @Test
    public void logoutClearsEverythingAndTheAppStartsAtTheSignInForm() {
        AppTestSupport.signIn(context, true);
        final Activity activity = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> pendingInStore() == 2);

        ListView drawer = (ListView) activity.findViewById(R.id.list_view);
        // The drawer item at position 9 is clicked with its own view, as a tap would do.
        drawer.performItemClick(drawer.getAdapter().getView(9, null, drawer), 9, 9);
        assertEquals("", LoginCredentials.getInstance(context).getPharmacyId());
        assertFalse(LoginCredentials.getInstance(context).isVerifiedUser());
        // Logout empties the local order store as well as the credentials.
        assertEquals(0, pendingInStore());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwitterLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        Activity again = Robolectric.buildActivity(TwitterLoginActivity.class, next).setup().get();
        // A fresh start of the sign-in form opens no other screen, because no pharmacy remains
        // signed in.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.findViewById(R.id.edttxt_pharmacy_id).isShown());
    }
}
