/*
 * Checks which screen the app launches into, and that a signed-in, verified pharmacy skips the
 * sign-in form and goes straight to its order list.
 */
package com.talbedor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talbedor.AppTestSupport;
import com.talbedor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    Context context;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
    }

    private Activity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher changes, before the screen is built.
        assertEquals(TwitterLoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(TwitterLoginActivity.class, launch).setup().get();
    }

    @Test
    public void launcherShowsTheSignInForm() {
        Activity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edttxt_pharmacy_id).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_sign_in).getVisibility());
    }

    @Test
    public void verifiedPharmacyGoesStraightToItsOrders() {
        // signIn must come before launch, because the decision to skip the sign-in form is made
        // while the screen is being set up.
        AppTestSupport.signIn(context, true);
        Activity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOrdersActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen finishes itself, so back does not return to it.
        assertTrue(activity.isFinishing());
    }
}
