/*
 * Stand-in for LitePal's application class (LitePal is not served): an Application that keeps its context
 * for the static getContext() that the app's code calls. No database part.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
