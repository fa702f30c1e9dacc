package com.draritro.powerbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the "com.draritro.powerbar.RestartSensor" broadcast that PowerBarService sends when it
 * is destroyed or removed from recents while the bar is enabled, and starts the service again.
 */
public class RestartSensorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, PowerBarService.class);
        // The service calls startForeground, so from Android O it is started as a foreground one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
