package com.draritro.powerbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part in tests and in PowerBarStart: the user's grant in system settings, the battery's
 * sticky broadcast, the launcher's start of the settings screen, and the platform running the
 * service that the screen started.
 */
class PowerBarHost {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * status and plugged as in BatteryManager; a plugged value of 0 means on battery.
     */
    static void battery(int level, int status, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app().sendStickyBroadcast(intent);
        idle();
    }

    static PowerBarActivity openSettings() {
        PowerBarActivity activity = Robolectric.buildActivity(PowerBarActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs PowerBarService with the start command that the app issued last.
     */
    static PowerBarService runStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null || !PowerBarService.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("PowerBarService was not started: " + intent);
        }
        PowerBarService service = Robolectric.buildService(PowerBarService.class, intent).create()
                .startCommand(0, 1).get();
        idle();
        return service;
    }

    /**
     * Permission granted, settings screen opened, and the service it started running.
     */
    static PowerBarService startBar() {
        grantOverlayPermission();
        openSettings();
        return runStartedService();
    }

    /**
     * The overlays' root views in the window manager, in the order they were added.
     */
    static List<View> overlays() {
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        List<View> overlays = new ArrayList<View>();
        for (View view : shadow.getViews()) {
            if (view.findViewById(R.id.imgBatteryBar) != null) overlays.add(view);
        }
        return overlays;
    }

    /**
     * The overlay added last, or null when none is there.
     */
    static View overlay() {
        List<View> overlays = overlays();
        return overlays.isEmpty() ? null : overlays.get(overlays.size() - 1);
    }

    /**
     * The int saved under the key, or -1 when nothing is.
     */
    static int saved(String key) {
        return MyApplication.preferences.getInt(key, -1);
    }

    /**
     * Lets the service's 700 ms guard against bursts of preference changes pass.
     */
    static void afterBurstGuard() {
        try {
            Thread.sleep(750);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Presses one of the dialog's buttons and lets the click's message run.
     */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * A finger put down at (x0, y0), moved to (x1, y1) in ten steps and lifted.
     */
    static void swipe(View view, float x0, float y0, float x1, float y1) {
        long downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /**
     * Draws the drawable on a width x height canvas and returns what was drawn.
     */
    static ShadowCanvas draw(Drawable drawable, int width, int height) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return Shadow.extract(canvas);
    }
}
