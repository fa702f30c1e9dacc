/*
 * Draws a battery-level bar as an overlay window at the top of the screen, and redraws it when
 * settings, battery state or the device configuration change. onStartCommand makes the service
 * foreground on Android O and later, registers the preference listener and two receivers, and
 * draws the bar once. The receivers only write timestamps into preferences, and the preference
 * listener turns those writes, and any user setting change, into a throttled hideBar followed by
 * refreshBar. refreshBar fetches the sticky battery intent, sizes the filled and empty bars from
 * the level, picks a charging animation, and attaches the root view to the window manager when it
 * has no parent. clearAnimations, hideWave and hideBar undo the animation and visibility state
 * that refreshBar builds, and onDestroy detaches the view and unregisters the receivers.
 */
package com.draritro.powerbar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PowerBarService extends Service {

    /**
     * Screen size in pixels, re-read from the default display on every refresh, so a rotation
     * changes the bar width.
     */
    int screenHeight;
    int screenWidth;
    private int batteryLevel;
    private WindowManager windowManager;
    private ImageView batteryBarView, emptyBarView;
    private ImageView animView;
    /**
     * Rebuilt on each refresh, but only the addView call reads it, and that call runs only while
     * the root view has no parent.
     */
    private WindowManager.LayoutParams windowParams;
    private FrameLayout.LayoutParams batteryBarLayoutParams, emptyBarLayoutParams, textLayoutParams;
    private boolean usbCharging;
    private boolean acCharging;
    /**
     * Set only while hide_on_landscape is on. With that setting off it keeps its last value and is
     * not read.
     */
    private boolean landscapeHidden = false;
    private boolean fullScreenShown = false;
    private DisplayMetrics displayMetrics;
    private FrameLayout animContainer;
    private int chargingStatus;
    private boolean charging;
    private int plugType;
    private boolean pendingFlag = false;
    private Intent batteryIntent;
    private long lastChangeTime = 0;
    /**
     * Time of the last preference change that led to a redraw. prefListener drops any change that
     * arrives within 700 ms of it.
     */
    private long lastPrefChangeTime = 0;
    /**
     * Loaded anew on each charging refresh. clearAnimations drops it only once it has started.
     */
    private Animation chargingAnimation = null;
    private AnimationDrawable colorAnimDrawable = null;
    private AnimatorSet waveAnimatorSet = null;
    /**
     * Holds the three wave animators for playTogether. Both clearAnimations and hideWave drop the
     * list.
     */
    private List<Animator> animators;
    private ObjectAnimator waveShiftAnimator;
    private ObjectAnimator waterLevelAnimator;
    private ObjectAnimator amplitudeAnimator;
    /**
     * Non-null only from wave setup in refreshBar until the next hideWave. refreshBar calls
     * hideWave first, so the wave is rebuilt on every refresh.
     */
    private WaveView waveView = null;
    private final String redrawAction = "com.draritro.powerbar.action.redraw";
    private BatteryDrawable batteryDrawable;
    private boolean redrawPending = false;
    private IntentFilter configChangeFilter, batteryFilter, screenFilter;
    private BroadcastReceiver configReceiver = null;
    private boolean startedFlag = false;
    private BroadcastReceiver batteryReceiver;
    private TextView batteryText;
    private View rootView;
    /**
     * Kept in a field because SharedPreferences holds its listeners weakly. A listener referenced
     * nowhere else could be collected and stop firing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Any key whose name contains "segment" is skipped. Other keys, including the
            // timestamps the two receivers write, redraw the bar at most once per 700 ms. After a
            // redraw at t=1000, a change at 1700 is dropped and one at 1701 redraws.
            if (!(key.contains("segment"))) {
                if (lastPrefChangeTime + 700 < System.currentTimeMillis()) {
                    lastPrefChangeTime = System.currentTimeMillis();
                    // hideBar stops animations and the wave first, so refreshBar starts from a
                    // hidden view with nothing animating.
                    hideBar();
                    refreshBar(null);
                }
            }
        }
    };
    private int statusBarHeight = 0;
    /**
     * The battery intent extra that supplies the level.
     */
    private String levelExtraKey = BatteryManager.EXTRA_LEVEL;
    /**
     * Starts as bounce and keeps the last chosen resource between refreshes, so a
     * chargingAnimIndex outside 0..13 reuses it.
     */
    private int chargingAnimRes = R.anim.bounce;

    /**
     * Rebuilds the whole bar from preferences and battery state. A null argument makes it fetch
     * the current sticky battery intent, and every call shown passes null. Any exception thrown
     * inside ends the refresh at the catch at the bottom, with nothing drawn or changed after that
     * point.
     */
    private void refreshBar(Intent bIntent) {
        try {
            // A disabled bar goes through hideBar, which removes the view from the window rather
            // than only hiding it.
            if (!MyApplication.preferences.getBoolean("isAppBarEnable", true)) {
                hideBar();
                return;
            }
            if (MyApplication.preferences.getBoolean("hide_on_landscape", false)) {

                Display display = windowManager.getDefaultDisplay();
                // Rotations 0 and 180 count as portrait and 90 and 270 as landscape. A landscape
                // display hides the bar and ends the refresh here.
                switch (display.getRotation()) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        landscapeHidden = false;
                        break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        landscapeHidden = true;
                        break;
                }

                if (landscapeHidden) {
                    hideBar();
                    return;
                }
            }
            // fullScreenShown follows the overlay's system UI visibility listener below.
            if (fullScreenShown && MyApplication.preferences.getBoolean("hide_on_fullscreen", false)) {
                hideBar();
                return;
            }

            // Both run before any new animation is set up, so animators from the previous refresh
            // never keep running next to new ones. hideWave also nulls waveView, which forces the
            // wave to be rebuilt further down.
            clearAnimations();
            this.hideWave();

            this.displayMetrics = new DisplayMetrics();
            this.windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
            this.screenHeight = this.displayMetrics.heightPixels;
            this.screenWidth = this.displayMetrics.widthPixels;

            batteryIntent = bIntent;

            // registerReceiver with a null receiver registers nothing and returns the current
            // sticky ACTION_BATTERY_CHANGED intent.
            if (batteryIntent == null) {
                if (this.batteryFilter == null) this.batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                batteryIntent = this.registerReceiver(null, this.batteryFilter);
            }

            // A missing level extra gives 1. The filled width then scales the screen width by the
            // level in percent. On a 1080-pixel screen at level 37, width = 1080*37/100 = 399
            // after integer division, which leaves 681 for the empty bar.
            this.batteryLevel = batteryIntent.getIntExtra(levelExtraKey, 1);
            //width of bar = ( screen width * level ) / 100
            int width = (this.screenWidth * this.batteryLevel) / 100;

            // The overlay window is as tall as the platform status bar, as returned by
            // getStatusBarHeight.
            this.statusBarHeight = this.getStatusBarHeight();

            // The root view is inflated once and reused by later refreshes. The visibility
            // listener is attached only at that point.
            if (this.rootView == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                this.rootView = inflater.inflate(R.layout.view_status_bar_battery, null);
                this.rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Records whether the fullscreen flag is set. The refresh that follows
                        // then hides or shows the bar according to hide_on_fullscreen.
                        fullScreenShown = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
                        refreshBar(null);
                    }
                });
            }

            // Child views are looked up again on each refresh, even though the root view stays the
            // same.
            this.animContainer = (FrameLayout) this.rootView.findViewById(R.id.viewAnimContainer);
            this.batteryBarView = (ImageView) this.rootView.findViewById(R.id.imgBatteryBar);
            this.emptyBarView = (ImageView) this.rootView.findViewById(R.id.imgEmptyBar);
            this.animView = (ImageView) this.rootView.findViewById(R.id.imgAnimView);
            this.animView.setVisibility(View.GONE);
            //set bar width and height


            this.batteryBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Both start as MATCH_PARENT. The switch below overrides width, height and gravity for
            // each bar type.
            this.emptyBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // Types 0 and 1 take the thickness in pixels from barThickNess and pin both bars to
            // the top or bottom edge. Type 2 keeps MATCH_PARENT height, so the bars fill the
            // window, which is as tall as the status bar. Any other type leaves both bars full
            // size with no gravity.
            switch (MyApplication.preferences.getInt("barType", 0)) {
                case 0:
                    //up (top)
                    batteryBarLayoutParams.height = MyApplication.preferences.getInt("barThickNess", 5);
                    batteryBarLayoutParams.width = width;
                    batteryBarLayoutParams.gravity = Gravity.TOP;
                    emptyBarLayoutParams.height = MyApplication.preferences.getInt("barThickNess", 5);
                    emptyBarLayoutParams.width = this.screenWidth - width;
                    emptyBarLayoutParams.gravity = Gravity.TOP;

                    break;
                case 1:
                    //down (bottom)
                    batteryBarLayoutParams.height = MyApplication.preferences.getInt("barThickNess", 5);
                    batteryBarLayoutParams.width = width;
                    batteryBarLayoutParams.gravity = Gravity.BOTTOM;
                    emptyBarLayoutParams.height = MyApplication.preferences.getInt("barThickNess", 5);
                    emptyBarLayoutParams.width = this.screenWidth - width;
                    emptyBarLayoutParams.gravity = Gravity.BOTTOM;

                    break;

                //full screen
                case 2:
                    batteryBarLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    batteryBarLayoutParams.width = width;
                    emptyBarLayoutParams.width = this.screenWidth - width;
                    emptyBarLayoutParams.gravity = Gravity.CENTER_VERTICAL;

                    break;
            }

            // Left alignment puts the filled bar on the left and the empty bar on the right, and
            // right alignment mirrors that. Center makes the empty area span the whole screen and
            // centers the filled bar. The empty bar view itself is hidden further down in the
            // center case.
            switch (MyApplication.preferences.getInt("barAlignment", 0)) {
                case 0: //left
                    batteryBarLayoutParams.gravity = batteryBarLayoutParams.gravity | Gravity.LEFT;
                    emptyBarLayoutParams.gravity = emptyBarLayoutParams.gravity | Gravity.RIGHT;
                    break;
                case 1: //center
                    emptyBarLayoutParams.width = (this.screenWidth);
                    batteryBarLayoutParams.gravity = batteryBarLayoutParams.gravity | Gravity.CENTER_HORIZONTAL;
                    break;
                case 2: //right
                    batteryBarLayoutParams.gravity = batteryBarLayoutParams.gravity | Gravity.RIGHT;
                    emptyBarLayoutParams.gravity = emptyBarLayoutParams.gravity | Gravity.LEFT;
                    break;
            }

            // At 100 percent the width formula already leaves 0 for the empty bar, except in
            // center alignment, where the width was reset to the full screen width.
            if (batteryLevel == 100) { //full battery: empty bar not visible
                emptyBarLayoutParams.width = 0;
            }

            // The animation container takes the empty bar's layout, so charging icons move over
            // the empty part of the bar.
            this.animContainer.setLayoutParams(emptyBarLayoutParams);

            this.batteryBarView.setLayoutParams(batteryBarLayoutParams);

            // The empty bar shows only when enabled and when the alignment is not center.
            // EmptyBarTransparency is a percentage turned into alpha, so 50 gives 0.5.
            if ((MyApplication.preferences.getBoolean("isShowEmptyBar", true) && (MyApplication.preferences.getInt("barAlignment", 0) != 1))) {
                this.emptyBarView.setVisibility(View.VISIBLE);
                this.emptyBarView.setLayoutParams(emptyBarLayoutParams);
                this.emptyBarView.setBackgroundColor(MyApplication.preferences.getInt("EmptyBarColor", this.getResources().getColor(R.color.colorAccent)));
                this.emptyBarView.setAlpha(((float)(MyApplication.preferences.getInt("EmptyBarTransparency", 50)) / 100));
            } else {
                this.emptyBarView.setVisibility(View.GONE);
            }

            batteryText = (TextView) this.rootView.findViewById(R.id.txtMainText);

            // The window spans the screen width and is as tall as the status bar. It uses
            // TYPE_PHONE before Android O and TYPE_APPLICATION_OVERLAY from O on.
            // FLAG_NOT_FOCUSABLE keeps key input away from the overlay, and FLAG_NOT_TOUCH_MODAL
            // lets touches outside it reach the windows behind.
            this.windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, statusBarHeight,
                    ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

            // Anchors the window at the top-left corner of the screen.
            this.windowParams.gravity = Gravity.TOP | Gravity.LEFT;

            // When this setting is off, the charging branch below may still set the text, but the
            // view stays GONE.
            if (MyApplication.preferences.getBoolean("isShowBatteryLvl", false)) {
                batteryText.setText(batteryLevel + "%");
                batteryText.setVisibility(View.VISIBLE);
                batteryText.setTextColor(MyApplication.preferences.getInt("BatteryTextColor", Color.WHITE));
                this.textLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Position 1, centered, is the default. TEXT_X_MARGIN pads only the left and right
                // positions.
                switch (MyApplication.preferences.getInt("BatteryTextPositionIndex", 1)) {
                    case 0: //left
                        textLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                        textLayoutParams.leftMargin = MyApplication.preferences.getInt("TEXT_X_MARGIN", 10);
                        break;
                    case 1: //center
                        textLayoutParams.gravity = Gravity.CENTER;
                        break;
                    case 2: //right
                        textLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                        textLayoutParams.rightMargin = MyApplication.preferences.getInt("TEXT_X_MARGIN", 10);
                        break;
                }

                batteryText.setLayoutParams(textLayoutParams);
                // setTextSize with one argument takes scaled pixels.
                batteryText.setTextSize(MyApplication.preferences.getInt("TEXT_SIZE", 12));
            } else {
                batteryText.setVisibility(View.GONE);
            }


            // Segment type 0 and any other value choose between the two SegmentLoader builders.
            // Either result becomes the filled bar's background.
            if (MyApplication.preferences.getInt(MyApplication.SEG_TYPE, 0) == 0) {
                batteryDrawable = SegmentLoader.loadSegmentPercentages(this.getResources(), batteryLevel);
                this.batteryBarView.setBackgroundDrawable(batteryDrawable);
            } else {
                batteryDrawable = SegmentLoader.loadClippedSegments(this.getResources(), batteryLevel);
                this.batteryBarView.setBackgroundDrawable(batteryDrawable);
            }

            //check battery charging status
            this.chargingStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // STATUS_FULL counts as charging too, so a full battery keeps the charging animation
            // and the charging-source text.
            this.charging = (this.chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING || this.chargingStatus == BatteryManager.BATTERY_STATUS_FULL);

            if (this.charging) {
                // The stored index picks an animation resource. The default index 10 selects
                // accelerate_rotate.
                switch (MyApplication.preferences.getInt("chargingAnimIndex", 10)) {
                    case 0:
                        chargingAnimRes = R.anim.bounce;
                        break;
                    case 1:
                        chargingAnimRes = R.anim.accelerate;
                        break;
                    case 2:
                        chargingAnimRes = R.anim.accelerate_decelerate;
                        break;
                    case 3:
                        chargingAnimRes = R.anim.anticipate;
                        break;
                    case 4:
                        chargingAnimRes = R.anim.anticipate_overshoot;
                        break;
                    case 5:
                        chargingAnimRes = R.anim.cycle;
                        break;
                    case 6:
                        chargingAnimRes = R.anim.decelerate;
                        break;
                    case 7:
                        chargingAnimRes = R.anim.linear;
                        break;
                    case 8:
                        chargingAnimRes = R.anim.overshoot;
                        break;
                    case 9:
                        chargingAnimRes = R.anim.colorchange;
                        break;
                    case 10:
                        chargingAnimRes = R.anim.accelerate_rotate;
                        break;
                    case 11:
                        chargingAnimRes = R.anim.blink;
                        break;
                    case 12:
                        chargingAnimRes = R.anim.wave;
                        break;
                    case 13:
                        chargingAnimRes = R.anim.donotanimate;
                        break;
                }
                // Loaded even for donotanimate, so the cancel check just below sees a new
                // animation that has not started.
                this.chargingAnimation = AnimationUtils.loadAnimation(this, chargingAnimRes);

                // disable bar animation

                if (chargingAnimRes == R.anim.donotanimate) {
                    // With donotanimate, the plain filled bar is shown and every animation and the
                    // wave are stopped.
                    hideWave();
                    clearAnimations();
                    this.animContainer.setVisibility(View.GONE);
                    this.animView.setVisibility(View.GONE);
                    this.batteryBarView.setVisibility(View.VISIBLE);
                    this.batteryBarView.setAnimation(null);
                    if ((this.chargingAnimation != null) && (this.chargingAnimation.hasStarted()))
                        this.chargingAnimation.cancel();
                } else {

                    // animation in main battery-bar view

                    if (chargingAnimRes == R.anim.blink || chargingAnimRes == R.anim.colorchange || chargingAnimRes == R.anim.wave) {
                        // Blink, colorchange and wave animate the filled bar itself instead of the
                        // overlay icon, so the icon is hidden first.
                        this.animView.setVisibility(View.GONE);
                        this.batteryBarView.setVisibility(View.GONE);

                        //change color animation
                        if (chargingAnimRes == R.anim.colorchange) {
                            // The segment background is replaced by the frame list from
                            // anim_drawable_list, which fades over 4000 ms into and out of each
                            // frame.
                            this.batteryBarView.setBackgroundDrawable(null);
                            this.batteryBarView.setVisibility(View.VISIBLE);

                            colorAnimDrawable = (AnimationDrawable) this.getResources().getDrawable(R.drawable.anim_drawable_list);
                            this.batteryBarView.setBackgroundDrawable(colorAnimDrawable);
                            colorAnimDrawable.setEnterFadeDuration(4000);
                            colorAnimDrawable.setExitFadeDuration(4000);
                            if ((colorAnimDrawable != null) && (!colorAnimDrawable.isRunning()))
                                colorAnimDrawable.start();

                        } else if (chargingAnimRes == R.anim.wave) {
                            //battery wave
                            clearAnimations();
                            // The wave replaces the filled bar, the empty bar and the icon, so all
                            // of them are hidden and only the WaveView draws.
                            this.animContainer.setVisibility(View.GONE);
                            this.emptyBarView.setVisibility(View.GONE);
                            this.animView.setVisibility(View.GONE);
                            this.batteryBarView.setBackgroundDrawable(null);
                            this.batteryBarView.setVisibility(View.GONE);


                            //setup the wave view
                            if (waveView == null) {
                                // Colours come from waveColor and waveColor2, with resource
                                // colours as defaults.
                                waveView = (WaveView) rootView.findViewById(R.id.wave);
                                waveView.setShapeType(WaveView.ShapeType.SQUARE);
                                waveView.setWaveColors(MyApplication.preferences.getInt("waveColor", this.getResources().getColor(R.color.waveColorDefault)),
                                        MyApplication.preferences.getInt("waveColor2", this.getResources().getColor(R.color.waveColor2Default)));

                                waveView.setShowWave(true);
                                waveView.setVisibility(View.VISIBLE);

                                this.animators = new ArrayList<Animator>();

                                //waveShiftAnimator
                                this.waveShiftAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
                                // Shifts the wave phase from 0 to 1 every 500 ms and restarts at 0
                                // each time, so the crest moves at a steady speed.
                                this.waveShiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                this.waveShiftAnimator.setDuration(500);
                                this.waveShiftAnimator.setInterpolator(new LinearInterpolator());
                                this.animators.add(this.waveShiftAnimator);

                                //waterLevelAnimator
                                this.waterLevelAnimator = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0f, 1f);
                                // Raises the water level from 0 to 1 over 12 s and then plays it
                                // back in reverse, repeating forever with a decelerate curve.
                                this.waterLevelAnimator.setDuration(12000);
                                this.waterLevelAnimator.setInterpolator(new DecelerateInterpolator());
                                this.waterLevelAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                this.waterLevelAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                this.animators.add(this.waterLevelAnimator);

                                //amplitudeAnimator
                                this.amplitudeAnimator = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.0001f, 0.05f);
                                // Swings the amplitude between 0.0001 and 0.05 and back every 2 s.
                                // The low end stays above zero.
                                this.amplitudeAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                this.amplitudeAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                this.amplitudeAnimator.setDuration(2000);
                                this.amplitudeAnimator.setInterpolator(new LinearInterpolator());
                                this.animators.add(this.amplitudeAnimator);

                                // All three play together and repeat until hideWave cancels the
                                // set.
                                waveAnimatorSet = new AnimatorSet();
                                waveAnimatorSet.playTogether(this.animators);
                                waveAnimatorSet.start();
                            }

                        } else { //blink
                            // Blink runs the loaded view animation on the filled bar itself.
                            hideWave();
                            this.batteryBarView.setVisibility(View.VISIBLE);
                            this.batteryBarView.startAnimation(this.chargingAnimation);

                        }
                    }
                    // animation in child image view (on top of battery bar)
                    else {
                        //view animation
                        hideWave();
                        // Every other animation moves an icon inside the animation container over
                        // the empty area, while the filled bar stays plain.
                        this.animContainer.setVisibility(View.VISIBLE);
                        this.animView.setVisibility(View.VISIBLE);

                        this.batteryBarView.setVisibility(View.VISIBLE);
                        // Forty icons. The numbers in their names skip some values, so
                        // AnimImageIndex is a position in this array and not the number in a name.
                        // An index outside 0..39 throws into the catch, which ends the refresh.
                        int[] animRes = new int[]{R.drawable.icn_anim_1, R.drawable.icn_anim_2, R.drawable.icn_anim_3, R.drawable.icn_anim_4, R.drawable.icn_anim_5, R.drawable.icn_anim_6, R.drawable.icn_anim_7, R.drawable.icn_anim_8, R.drawable.icn_anim_9,
                                R.drawable.icn_anim_10, R.drawable.icn_anim_11, R.drawable.icn_anim_12, R.drawable.icn_anim_13, R.drawable.icn_anim_14, R.drawable.icn_anim_15, R.drawable.icn_anim_16, R.drawable.icn_anim_17, R.drawable.icn_anim_18,
                                R.drawable.icn_anim_19, R.drawable.icn_anim_20, R.drawable.icn_anim_31, R.drawable.icn_anim_32, R.drawable.icn_anim_33, R.drawable.icn_anim_34, R.drawable.icn_anim_35, R.drawable.icn_anim_36, R.drawable.icn_anim_37,
                                R.drawable.icn_anim_38, R.drawable.icn_anim_39, R.drawable.icn_anim_40, R.drawable.icn_anim_41, R.drawable.icn_anim_42, R.drawable.icn_anim_43, R.drawable.icn_anim_45, R.drawable.icn_anim_46, R.drawable.icn_anim_47,
                                R.drawable.icn_anim_48, R.drawable.icn_anim_49, R.drawable.icn_anim_50, R.drawable.icn_anim_51};

                        // The default index 10 shows icn_anim_11.
                        this.animView.setImageResource(animRes[MyApplication.preferences.getInt("AnimImageIndex", 10)]);
                        // Only the first 36 images are tinted. The last four (icn_anim_48 to
                        // icn_anim_51) keep their own colours, so an earlier image's tint is cleared.
                        if (MyApplication.preferences.getInt("AnimImageIndex", 10) < (animRes.length - 4))
                            animView.setColorFilter(MyApplication.preferences.getInt("AnimImageColor", Color.WHITE), PorterDuff.Mode.MULTIPLY);
                        else
                            animView.clearColorFilter();

                        //animation in child image view (on top of battery bar)
                        if (this.chargingAnimation != null) {
                            // A started animation is cancelled before it is started again on the
                            // icon.
                            if (this.chargingAnimation.hasStarted()) this.chargingAnimation.cancel();

                            this.animView.startAnimation(this.chargingAnimation);
                        }
                    }
                }

                //determine charging source
                this.plugType = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Only USB and AC plugs change the text. Any other plug type leaves the text as it
                // was set above.
                this.usbCharging = (this.plugType == BatteryManager.BATTERY_PLUGGED_USB);
                this.acCharging = (this.plugType == BatteryManager.BATTERY_PLUGGED_AC);

                if (this.usbCharging) {
                    batteryText.setText(batteryLevel + "% " + getString(R.string.txt_usbcharging));
                }
                if (this.acCharging) {
                    batteryText.setText(batteryLevel + "% " + getString(R.string.txt_accharging));
                }

            } else {
                // not charging
                this.animView.setVisibility(View.GONE);
                // When not charging, the filled bar is shown plain and every animation and the
                // wave are stopped.
                this.batteryBarView.setVisibility(View.VISIBLE);
                clearAnimations();
                hideWave();
            }

            // barTransparency is a percentage, and its default of 100 gives full opacity.
            this.batteryBarView.setAlpha(((float)(MyApplication.preferences.getInt("barTransparency", 100)) / 100));

            // add view to window. The window token only comes with the first layout pass, while the
            // parent is set by addView itself, so a redraw before that pass does not add it twice.
            if ((this.rootView != null) && (this.rootView.getParent() == null))
                this.windowManager.addView(this.rootView, this.windowParams);

            // A previous hideBar may have set the view to GONE, so each refresh that gets this far
            // makes it visible again.
            if (this.rootView != null) rootView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    /**
     * Stops view animations, the charging animation and the colour frame list, and hides the icon
     * container. The wave is left to hideWave. Each field is checked for null, so this can run
     * before any refresh has found the views.
     */
    private void clearAnimations() {
        if (this.batteryBarView != null) {
            this.batteryBarView.clearAnimation();
        }

        // The charging animation is cancelled and dropped only once it has started. An animation
        // that has not started stays referenced.
        if ((this.chargingAnimation != null) && (this.chargingAnimation.hasStarted())) {
            this.chargingAnimation.cancel();
            this.chargingAnimation = null;
        }
        // Likewise, the frame list is stopped and dropped only while it is running.
        if ((this.colorAnimDrawable != null) && (this.colorAnimDrawable.isRunning())) {
            this.colorAnimDrawable.stop();
            this.colorAnimDrawable = null;
        }
        // Dropping this list leaves the wave animator set running. Only hideWave cancels that set.
        if (this.animators != null) {
            this.animators.clear();
            this.animators = null;
        }
        if (this.animContainer != null) this.animContainer.setVisibility(View.GONE);
        if (this.animView != null) this.animView.setVisibility(View.GONE);
    }

    /**
     * Hides the wave, cancels its endless animators and drops the references to them, so the next
     * wave refresh starts from scratch.
     */
    private void hideWave() {
        // Does nothing at all when no wave is set up.
        if (this.waveView != null) {
            if (this.waveAnimatorSet != null) this.waveAnimatorSet.cancel();
            this.waveView.setShowWave(false);
            this.waveView.setVisibility(View.GONE);
            this.waveView = null;
            this.waveShiftAnimator = null;
            this.waterLevelAnimator = null;
            this.amplitudeAnimator = null;
            this.animators = null;
            this.waveAnimatorSet = null;
        }
    }

    /**
     * With the bar disabled, the wave's animators are cancelled and the view is removed from the
     * window, and the exception from removing an unattached view is ignored. With the bar enabled,
     * the view stays attached and is only hidden, so refreshBar can show it again without adding it.
     */
    private void hideBar() {

        //if not enabled the application (app bar)
        if (!MyApplication.preferences.getBoolean("isAppBarEnable", true)) {

            this.hideWave();
            if (this.rootView != null) {
                try {
                    this.windowManager.removeView(this.rootView);
                } catch (Exception ex) {
                }
            }
        } else {
            // The view stays attached to the window and only turns GONE, after every animation is
            // stopped.
            this.clearAnimations();
            this.hideWave();
            if (this.rootView != null) this.rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and converts it to pixels. When
     * the lookup finds nothing it returns 0, which gives the overlay window zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;

        int resourceId = MyApplication.appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = MyApplication.appContext.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // With the bar enabled, hideBar only hides the view, so the removeView below is what
        // detaches it from the window.
        hideBar();
        // A destroyed instance leaves neither its view nor its listener behind, so the instance
        // started next draws the only overlay.
        MyApplication.preferences.unregisterOnSharedPreferenceChangeListener(prefListener);
        if ((this.rootView != null) && (this.rootView.getParent() != null))
            this.windowManager.removeView(this.rootView);

        // Both receivers are registered only in onStartCommand. The null checks skip them if it
        // never ran.
        if (configReceiver != null) this.unregisterReceiver(configReceiver);

        if (batteryReceiver != null) this.unregisterReceiver(batteryReceiver);

        //only while the app bar is enabled
        if (MyApplication.preferences.getBoolean("isAppBarEnable", true)) {
            // Broadcasts the RestartSensor action as the service ends, but only while the bar is
            // enabled.
            sendBroadcast(new Intent("com.draritro.powerbar.RestartSensor"));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        // On O and later the service goes foreground with an empty notification on the powerbarid
        // channel. startForeground requires a nonzero notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //run as foreground service
            Notification notification = new Notification.Builder(this, "com.draritro.powerbar.powerbarid")
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            startForeground(92434, notification);
        }

        // The window manager is fetched once and kept for the life of the service.
        if (this.windowManager == null) this.windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // Unregistering first keeps a single registration, however often onStartCommand runs.
        MyApplication.preferences.unregisterOnSharedPreferenceChangeListener(prefListener);
        MyApplication.preferences.registerOnSharedPreferenceChangeListener(prefListener);

        if (this.screenFilter == null) {
            this.screenFilter = new IntentFilter();
            this.screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            this.screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        }

        // Registered once. It only records the time of each configuration change in preferences,
        // and that write reaches prefListener, which redraws the bar, for example after a
        // rotation.
        if (this.configReceiver == null) {
            this.configReceiver = new ConfigurationReceiver();
            if (this.configChangeFilter == null) this.configChangeFilter = new IntentFilter();
            this.configChangeFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            this.registerReceiver(configReceiver, configChangeFilter);
        }

        // The first draw happens before the battery receiver exists. After that, battery changes
        // arrive through the preference timestamp.
        this.refreshBar(null);


        // Level changes and plug and unplug events all lead to the same timestamp write.
        if (this.batteryReceiver == null) {
            this.batteryReceiver = new BatteryChangeReceiver();
            IntentFilter bFilter = new IntentFilter();
            bFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            bFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            bFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            this.registerReceiver(batteryReceiver, bFilter);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    /**
     * Swiping the task away broadcasts RestartSensor while the bar is enabled, as onDestroy does.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        //only while the app bar is enabled
        if (MyApplication.preferences.getBoolean("isAppBarEnable", true)) {
            //removed from recent apps
            sendBroadcast(new Intent("com.draritro.powerbar.RestartSensor"));
        }
        super.onTaskRemoved(rootIntent);
    }

    private class ConfigurationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The timestamp serves only as a trigger. Writing it notifies prefListener, which
            // hides and redraws the bar.
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                MyApplication.preferences.edit().putLong("rotationchangetime", System.currentTimeMillis()).commit();
            }

        }
    }

    public class BatteryChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same for battery events. The received intent is not read here, so refreshBar fetches
            // the sticky battery intent itself.
            MyApplication.preferences.edit().putLong("batterychangetime", System.currentTimeMillis()).commit();
        }
    }

}
