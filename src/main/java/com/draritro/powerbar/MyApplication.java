/*
 * Sets up process-wide state when the application starts: the application context and the default
 * SharedPreferences go into static fields that the activities read directly, and the constants
 * name the preference keys they share.
 */
package com.draritro.powerbar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyApplication extends Application {
    public static Context appContext;
    /**
     * Assigned in onCreate, so any code reading it must run after the Application has been
     * created.
     */
    public static SharedPreferences preferences;
    public static final String SEG_TYPE = "seg_type";
    public static final String SEGMENT3_PROGRESS = "segment3Progress";
    public static final String SEGMENT4_PROGRESS = "segment4Progress";
    public static final String SEGMENT5_PROGRESS = "segment5Progress";
    public static final String SEGMENT2_PROGRESS = "segment2Progress";
    public static final String SEGMENT1_PROGRESS = "segment1Progress";

    public static final String ACTION_DONE_RESET_CLICKED_TIME = "done_reset_clicked";

    public void onCreate()
    {
        super.onCreate();
        appContext = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        AppInitializer.initialize();
    }
}
