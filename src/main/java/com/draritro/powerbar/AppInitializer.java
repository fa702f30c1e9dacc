package com.draritro.powerbar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Start-up work for the whole app, run from MyApplication.onCreate.
 */
public class AppInitializer {
    public static void initialize()
    {
        // Notification channels exist from Android O, and PowerBarService's foreground
        // notification names this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.draritro.powerbar.powerbarid",
                    MyApplication.appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) MyApplication.appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }
}
