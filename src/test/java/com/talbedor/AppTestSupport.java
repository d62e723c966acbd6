/*
 * Gives tests their shared setup steps: start the stub backend, pump the Robolectric main looper
 * while real AsyncTask threads finish, and store a signed-in account in LoginCredentials. Call
 * startBackend before the code under test makes requests, and use idleUntil after any action that
 * starts a network task.
 */
package com.talbedor;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.talbedor.Models.LoginCredentials;
import com.talbedor.stub.BackendServer;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test steps: the stub backend, waiting for real AsyncTask threads, a signed-in pharmacy.
 */
public class AppTestSupport {

    /**
     * Starts the stub backend once per JVM (before Constants is first read) and reloads its data.
     */
    public static void startBackend() {
        BackendServer.startOnce();
        BackendServer.reset();
    }

    /**
     * Idles the main looper until the condition holds, failing after 15 seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time because the work runs on real threads that
        // Robolectric's clock does not drive.
        long end = System.currentTimeMillis() + 15000;
        // Idling before the first check runs queued main-thread callbacks, so a condition those
        // callbacks satisfy passes at once.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            try {
                // Sleeping 20 ms between idles gives background threads time to run; 15 s allows
                // about 750 rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Stores pharmacy 101's credentials as the sign-in and the confirmation code would.
     */
    public static LoginCredentials signIn(Context context, boolean verified) {
        LoginCredentials credentials = LoginCredentials.getInstance(context);
        credentials.setPharmacyId("101");
        credentials.setPharmacyName("Apotek Sehat");
        credentials.setNickName("Budi Santoso");
        credentials.setEmailAddress("apotek.sehat@example.com");
        credentials.setPasswordSalt("s101");
        credentials.setPhoneNumber("081234567890");
        // The one flag sets the auth code, icon upload and verified state together, so false gives
        // an account that is signed in but not confirmed.
        credentials.saveAuthCode(verified);
        credentials.setIconUploaded(verified);
        credentials.setVerifiedUser(verified);
        return credentials;
    }

    /**
     * The text a TextView of the screen shows.
     */
    public static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
