/*
 * Robolectric tests that drive PowerBarService through PowerBarHost and check what its overlay
 * shows. Each test commits preferences and sends a sticky battery broadcast. It then starts the
 * bar by granting the permission, opening the settings screen and running the service that screen
 * started, and reads the overlay's views, layout params and drawn canvases. Preferences committed
 * before startBar need no wait, since no service is listening yet. Once the service runs, each
 * change goes through set, or waits afterBurstGuard before a broadcast, and idles the main looper
 * so the service's reaction runs before the assertions.
 */
package com.draritro.powerbar;

import static com.draritro.powerbar.PowerBarHost.afterBurstGuard;
import static com.draritro.powerbar.PowerBarHost.app;
import static com.draritro.powerbar.PowerBarHost.battery;
import static com.draritro.powerbar.PowerBarHost.draw;
import static com.draritro.powerbar.PowerBarHost.idle;
import static com.draritro.powerbar.PowerBarHost.overlay;
import static com.draritro.powerbar.PowerBarHost.runStartedService;
import static com.draritro.powerbar.PowerBarHost.startBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PowerBarServiceTest {

    /**
     * Expected widths come from this with integer division, so on a 480 px wide screen a 37% bar
     * is 480 * 37 / 100 = 177 px.
     */
    private final int screenWidth = app().getResources().getDisplayMetrics().widthPixels;

    /**
     * Resolves a colour resource to an ARGB int that can be compared with a paint's or
     * ColorDrawable's colour.
     */
    private int color(int id) {
        return app().getResources().getColor(id);
    }

    /**
     * The cast holds only while the checked views sit in a FrameLayout; otherwise the test fails
     * with a ClassCastException.
     */
    private static FrameLayout.LayoutParams params(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    /**
     * Runs main-looper tasks that fall due within the next millis of virtual time; once
     * ShadowChoreographer is paused, animation frames arrive only this way.
     */
    private static void nextFrames(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Waits past the service's burst guard so this change is not taken as part of a burst with the
     * one before. The commit writes synchronously, and idle then runs whatever the service's
     * listener posted.
     */
    private static void set(String key, int value) {
        afterBurstGuard();
        MyApplication.preferences.edit().putInt(key, value).commit();
        idle();
    }

    /**
     * Same order as the int overload: wait, commit, idle.
     */
    private static void set(String key, boolean value) {
        afterBurstGuard();
        MyApplication.preferences.edit().putBoolean(key, value).commit();
        idle();
    }

    @Test
    public void barIsAsWideAsTheLevelInTheSegmentColoursWithEmptyBarAndText() {
        MyApplication.preferences.edit().putBoolean("isShowBatteryLvl", true).commit();
        battery(37, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        startBar();

        View root = overlay();
        assertEquals(View.VISIBLE, root.getVisibility());
        ImageView bar = (ImageView) root.findViewById(R.id.imgBatteryBar);
        // The filled width truncates, so the empty bar below gets the remainder and the two always
        // add up to screenWidth.
        assertEquals(screenWidth * 37 / 100, params(bar).width);
        assertEquals(5, params(bar).height);
        assertEquals(Gravity.TOP | Gravity.LEFT, params(bar).gravity);
        // With a 100 px wide canvas each drawn rectangle's width reads as a percentage. At 37% the
        // segmented bar draws three rectangles, the second 27 wide, the last in colorSeg3Default.
        ShadowCanvas canvas = draw(bar.getBackground(), 100, 5);
        assertEquals(3, canvas.getRectPaintHistoryCount());
        assertEquals(27f, canvas.getDrawnRect(1).right - canvas.getDrawnRect(1).left, 0f);
        assertEquals(color(R.color.colorSeg3Default), canvas.getDrawnRect(2).paint.getColor());

        ImageView empty = (ImageView) root.findViewById(R.id.imgEmptyBar);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(screenWidth - screenWidth * 37 / 100, params(empty).width);
        assertEquals(color(R.color.colorAccent), ((ColorDrawable) empty.getBackground()).getColor());
        // The empty bar is drawn in the accent colour at half opacity.
        assertEquals(0.5f, empty.getAlpha(), 0f);

        TextView text = (TextView) root.findViewById(R.id.txtMainText);
        assertEquals("37%", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void positionAlignmentTypeAndTextFollowTheSettings() {
        // All settings go in one commit before the service starts, so no burst guard applies.
        MyApplication.preferences.edit().putInt("barType", 1).putInt("barAlignment", 2).putInt("barThickNess", 9)
                .putInt("seg_type", 1).putInt("barTransparency", 40).putBoolean("isShowBatteryLvl", true)
                .putInt("BatteryTextPositionIndex", 0).putInt("TEXT_X_MARGIN", 30).commit();
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        startBar();

        View root = overlay();
        ImageView bar = (ImageView) root.findViewById(R.id.imgBatteryBar);
        // barAlignment 2 puts the bar at the bottom right, and the empty bar takes the bottom
        // left, the opposite side.
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params(bar).gravity);
        assertEquals(9, params(bar).height);
        // A barTransparency of 40 gives an alpha of 0.4.
        assertEquals(0.4f, bar.getAlpha(), 0.001f);
        ShadowCanvas canvas = draw(bar.getBackground(), 100, 9);
        // seg_type 1 draws a single rectangle across the whole width in colorSeg4Default.
        assertEquals(1, canvas.getRectPaintHistoryCount());
        assertEquals(100f, canvas.getDrawnRect(0).right, 0f);
        assertEquals(color(R.color.colorSeg4Default), canvas.getDrawnRect(0).paint.getColor());
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, params(root.findViewById(R.id.imgEmptyBar)).gravity);
        View text = root.findViewById(R.id.txtMainText);
        // BatteryTextPositionIndex 0 places the text vertically centred at the left, TEXT_X_MARGIN
        // px in.
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.LEFT, params(text).gravity);
        assertEquals(30, params(text).leftMargin);

        // Centred, the empty bar is hidden; filling the status bar leaves the height to the window.
        set("barAlignment", 1);
        set("barType", 2);
        // The same root and bar views are checked again, so the service updates them in place
        // rather than adding a new overlay.
        assertEquals(View.GONE, root.findViewById(R.id.imgEmptyBar).getVisibility());
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, params(bar).gravity);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params(bar).height);
    }

    @Test
    public void chargingShowsTheChosenAnimationAndTheChargingText() {
        MyApplication.preferences.edit().putBoolean("isShowBatteryLvl", true).commit();
        battery(37, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        startBar();

        View root = overlay();
        ImageView image = (ImageView) root.findViewById(R.id.imgAnimView);
        TextView text = (TextView) root.findViewById(R.id.txtMainText);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getAnimation());
        // The default charging image is icn_anim_11, tinted through a colour filter.
        assertEquals(R.drawable.icn_anim_11, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertNotNull(image.getColorFilter());
        assertEquals("37% " + app().getString(R.string.txt_usbcharging), text.getText().toString());
        // The last four images keep their own colours, after a tinted one too.
        set("AnimImageIndex", 36);
        // AnimImageIndex 36 selects icn_anim_48, and the filter set for the tinted image is
        // cleared.
        assertEquals(R.drawable.icn_anim_48, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertNull(image.getColorFilter());

        ImageView bar = (ImageView) root.findViewById(R.id.imgBatteryBar);
        set("chargingAnimIndex", 11);
        // chargingAnimIndex 11 animates the bar itself and hides the separate image.
        assertNotNull(bar.getAnimation());
        assertEquals(View.GONE, image.getVisibility());

        set("chargingAnimIndex", 9);
        // Index 9 gives the bar a frame animation as its background, already running.
        assertTrue(((AnimationDrawable) bar.getBackground()).isRunning());

        set("chargingAnimIndex", 13);
        // Index 13 shows a plain, still bar with no image.
        assertNull(bar.getAnimation());
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // A battery broadcast sent right after a settings change also waits out the guard first.
        afterBurstGuard();
        battery(38, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        // The AC source switches the suffix to txt_accharging, and the new level is shown with it.
        assertEquals("38% " + app().getString(R.string.txt_accharging), text.getText().toString());
    }

    @Test
    public void waveAnimationDrawsTwoWavesInPlaceOfTheBar() {
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        // Index 12 selects the wave; waveColor2 sets the second wave's colour.
        MyApplication.preferences.edit().putInt("chargingAnimIndex", 12).putInt("waveColor2", Color.BLUE).commit();
        startBar();

        View root = overlay();
        WaveView wave = (WaveView) root.findViewById(R.id.wave);
        assertEquals(View.VISIBLE, wave.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.imgBatteryBar).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.imgEmptyBar).getVisibility());
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        // The wave is laid out before drawing so it has a 100 x 20 area to draw in.
        wave.layout(0, 0, 100, 20);
        wave.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        // Two paths are drawn, the first in the default wave colour and the second in waveColor2.
        assertEquals(2, drawn.getPathPaintHistoryCount());
        assertEquals(color(R.color.waveColorDefault), drawn.getDrawnPathPaint(0).getColor());
        assertEquals(Color.BLUE, drawn.getDrawnPathPaint(1).getColor());

        // Unplugged, the wave goes and the bar comes back.
        afterBurstGuard();
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // When discharging, the wave hides while the bar and empty bar return.
        assertEquals(View.GONE, wave.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.imgBatteryBar).getVisibility());

        // Plugged in and out again, the wave's animators end with it instead of running on. Frames
        // now come only as the test moves the clock; else Robolectric plays each animator out at once.
        ShadowChoreographer.setPaused(true);
        afterBurstGuard();
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        // 20 ms of frames lets the wave's animators start before the charger is pulled.
        nextFrames(20);
        afterBurstGuard();
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        nextFrames(20);
        assertEquals(View.GONE, wave.getVisibility());
        // The invalidation flag is cleared so only frames from the next 100 ms count. With no
        // invalidation in that time, no animator is still redrawing the hidden wave.
        shadowOf(wave).clearWasInvalidated();
        nextFrames(100);
        assertFalse(shadowOf(wave).wasInvalidated());

        // So they do when the bar is switched off while charging.
        afterBurstGuard();
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        nextFrames(20);
        set("isAppBarEnable", false);
        // Switching the bar off while charging must stop the animators just as unplugging does.
        nextFrames(20);
        shadowOf(wave).clearWasInvalidated();
        nextFrames(100);
        assertFalse(shadowOf(wave).wasInvalidated());
    }

    @Test
    public void redrawsOnBatteryAndSettingsChangesAndRemovesTheBarWhenSwitchedOff() {
        battery(37, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        startBar();
        View bar = overlay().findViewById(R.id.imgBatteryBar);

        afterBurstGuard();
        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // A new level resizes the existing bar: 80% of the screen width, truncated.
        assertEquals(screenWidth * 80 / 100, params(bar).width);
        set("barThickNess", 12);
        assertEquals(12, params(bar).height);

        set("isAppBarEnable", false);
        // Disabling the bar removes the overlay from the window manager, so no root view with the
        // bar remains.
        assertNull(overlay());
    }

    @Test
    public void hidesInLandscapeAndFullScreenOnlyWhenAsked() {
        battery(37, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        startBar();
        View root = overlay();
        // While hide_on_fullscreen is off, the fullscreen flag leaves the overlay shown.
        root.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, root.getVisibility());
        set("hide_on_fullscreen", true);
        assertEquals(View.GONE, root.getVisibility());
        // Clearing the system UI flags shows the overlay again even with hide_on_fullscreen on.
        root.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.VISIBLE, root.getVisibility());

        // ROTATION_90 counts as landscape, so enabling hide_on_landscape hides the overlay.
        shadowOf(((WindowManager) app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(Surface.ROTATION_90);
        set("hide_on_landscape", true);
        assertEquals(View.GONE, root.getVisibility());
        shadowOf(((WindowManager) app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(Surface.ROTATION_0);
        // Back at ROTATION_0, the configuration change broadcast makes the service check
        // orientation again and show the overlay.
        afterBurstGuard();
        app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals(View.VISIBLE, root.getVisibility());
    }

    @Test
    public void runsInTheForegroundOnItsChannelAndRestartsWhenDestroyedWhileEnabled() {
        NotificationManager notificationManager = app().getSystemService(NotificationManager.class);
        // The channel exists before the bar starts, and the foreground notification below is
        // posted on it.
        assertNotNull(notificationManager.getNotificationChannel("com.draritro.powerbar.powerbarid"));
        battery(37, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        PowerBarService service = startBar();
        assertEquals("com.draritro.powerbar.powerbarid",
                shadowOf(service).getLastForegroundNotification().getChannelId());

        // While the bar is enabled, removing the task or destroying the service issues a new
        // start. runStartedService throws an AssertionError if none was issued.
        service.onTaskRemoved(null);
        idle();
        PowerBarService restarted = runStartedService();
        restarted.onDestroy();
        idle();
        restarted = runStartedService();

        // The disable is committed without the guard or set, since only the onDestroy that follows
        // reads it. With the bar disabled, destroying the service starts nothing.
        MyApplication.preferences.edit().putBoolean("isAppBarEnable", false).commit();
        restarted.onDestroy();
        idle();
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
