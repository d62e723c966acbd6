/*
 * Boots the app the way a device launcher would, then draws its first screen into a PNG file.
 */
package com.talbedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the README says: the stub backend, then the launcher activity that the
 * manifest names, and saves a PNG of its screen into target/. Run it alone with
 * mvn test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        AppTestSupport.startBackend();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent is read from the package manager, so whatever the manifest marks as
        // launcher is started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This unchecked cast is why the method suppresses the warning; Class.forName throws if
        // the class is not on the test classpath.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View decor = activity.getWindow().getDecorView();
        // The size comes from the @Config qualifiers: 360x640dp at xhdpi's 2x density gives a
        // 720x1280-pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw produce real pixels; in the legacy mode the bitmap would
        // stay blank.
        decor.draw(new Canvas(bitmap));
        File png = new File("target/launch-screen.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen of " + launcher.getSimpleName() + " saved to " + png);
    }
}
