/*
 * Holds two process-wide values, a running flag and the Context of the current screen, set and
 * read through plain accessors.
 */
package com.talbedor.activities;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private boolean isAppRunning;

    public boolean getIsAppRunning() {
        return isAppRunning;
    }

    public void setIsAppRunning(boolean isRunning) {
        this.isAppRunning = isRunning;
    }

    private Context currentContext;

    public Context getCurrentScreen() {
        return currentContext;
    }

    public void setCurrentScreen(Context con) {
        this.currentContext = con;
    }
}
