/*
 * Robolectric tests of the settings screen. Each test opens the activity through PowerBarHost
 * helpers, changes a control by click, swipe or spinner selection, and checks both the view state
 * and the stored preference, often by its raw key. Several tests also follow the bar service:
 * whether opening or the switch starts or stops it, and how many overlays it leaves. Without the
 * overlay permission the screen shows the permission row and refuses to save. The last tests cover
 * the link rows and the rate prompt that ActivityHelper.register gives.
 */
package com.draritro.powerbar;

import static com.draritro.powerbar.PowerBarHost.afterBurstGuard;
import static com.draritro.powerbar.PowerBarHost.app;
import static com.draritro.powerbar.PowerBarHost.battery;
import static com.draritro.powerbar.PowerBarHost.draw;
import static com.draritro.powerbar.PowerBarHost.grantOverlayPermission;
import static com.draritro.powerbar.PowerBarHost.idle;
import static com.draritro.powerbar.PowerBarHost.openSettings;
import static com.draritro.powerbar.PowerBarHost.overlay;
import static com.draritro.powerbar.PowerBarHost.overlays;
import static com.draritro.powerbar.PowerBarHost.press;
import static com.draritro.powerbar.PowerBarHost.runStartedService;
import static com.draritro.powerbar.PowerBarHost.saved;
import static com.draritro.powerbar.PowerBarHost.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerBarActivityTest {

    @Before
    public void batteryIsThere() {
        // Each test starts with a battery at 50 percent and discharging, so every test sees the
        // same battery state.
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
    }

    private static PowerBarActivity openGranted() {
        // The permission is granted before opening, because without it the screen refuses changes.
        grantOverlayPermission();
        PowerBarActivity activity = openSettings();
        // Opening with the permission starts the service. Taking that start off the queue lets
        // later getNextStartedService checks see only the starts a test causes.
        shadowOf(app()).getNextStartedService();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static int progress(Activity activity, int id) {
        return ((SeekBar) activity.findViewById(id)).getProgress();
    }

    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private static int previewColor(Activity activity, int id) {
        // The previews must hold a ShapeDrawable, and the colour is read from its paint.
        return ((ShapeDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getPaint().getColor();
    }

    @Test
    public void openingShowsEverySavedSetting() {
        // Values are seeded before opening, so each control checked below must have been set from
        // them.
        MyApplication.preferences.edit().putInt("barType", 1).putInt("barAlignment", 2).putInt("barThickNess", 7)
                .putInt("TEXT_SIZE", 15).putBoolean("isShowEmptyBar", false).putBoolean("isShowBatteryLvl", true)
                .putInt("BatteryTextPositionIndex", 2).putInt("chargingAnimIndex", 12)
                .putBoolean("hide_on_landscape", true).putInt("BatteryTextColor", Color.RED).commit();
        PowerBarActivity activity = openGranted();

        assertEquals(View.GONE, visibility(activity, R.id.viewPermissions));
        assertTrue(((SwitchView) activity.findViewById(R.id.imgAppToggle)).isChecked());
        // barType 1 is the bottom position. The top and fill radios use 0 and 2, as
        // positionAndAlignmentRadiosSaveOneChoiceEach shows.
        assertTrue(((RadioButton) activity.findViewById(R.id.radioBottom)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.radioTop)).isChecked());
        // barAlignment 2 checks the right radio, and centre is 1.
        assertTrue(((RadioButton) activity.findViewById(R.id.radioRight)).isChecked());
        assertEquals(7, progress(activity, R.id.seekbarThickNess));
        // No transparency was seeded, so 100 is what the bar shows when nothing is stored.
        assertEquals(100, progress(activity, R.id.seekbarTransparency));
        assertEquals(15, progress(activity, R.id.seekbarTextSize));
        assertFalse(checked(activity, R.id.chkShowEmptyBar));
        // With the empty bar hidden, its transparency row is hidden too.
        assertEquals(View.GONE, visibility(activity, R.id.viewTransEmptyBar));
        assertTrue(checked(activity, R.id.chkShowBatteryLevelText));
        // Showing the level text also shows the text size row.
        assertEquals(View.VISIBLE, visibility(activity, R.id.viewTextSize));
        assertEquals(Color.RED, previewColor(activity, R.id.imgBatteryLevelColorPreview));
        assertEquals(2, ((Spinner) activity.findViewById(R.id.ddlTextPosition)).getSelectedItemPosition());
        assertEquals(12, ((Spinner) activity.findViewById(R.id.ddlAnimation)).getSelectedItemPosition());
        // Animation 12 shows the second wave colour row and hides the image row.
        assertEquals(View.VISIBLE, visibility(activity, R.id.viewWaveColor2));
        assertEquals(View.GONE, visibility(activity, R.id.viewAnimImage));
        assertTrue(checked(activity, R.id.chkHideOnLandscape));
        assertFalse(checked(activity, R.id.chkHideOnFullScreen));
    }

    @Test
    public void withoutOverlayPermissionSettingsRefuseUntilTheUserGrantsIt() {
        // The bar is stored as enabled, yet without the permission the switch shows off and no
        // service is started.
        MyApplication.preferences.edit().putBoolean("isAppBarEnable", true).commit();
        PowerBarActivity activity = openSettings();
        assertEquals(View.VISIBLE, visibility(activity, R.id.viewPermissions));
        assertFalse(((SwitchView) activity.findViewById(R.id.imgAppToggle)).isChecked());
        assertNull(shadowOf(app()).getNextStartedService());

        click(activity, R.id.radioBottom);
        // The radio click saves nothing and raises a toast naming the missing permission.
        assertEquals(-1, saved("barType"));
        assertEquals(activity.getString(R.string.txt_requirepermission) + " : "
                + activity.getString(R.string.txt_systemoverlay), ShadowToast.getTextOfLatestToast());
        SeekBar thickness = (SeekBar) activity.findViewById(R.id.seekbarThickNess);
        // A half-way drag of the thickness bar is refused the same way.
        swipe(thickness, 0, 5, thickness.getWidth() / 2f, 5);
        assertEquals(-1, saved("barThickNess"));
        // Tapping the switch leaves it off. The getBoolean default of true below shows that a
        // false value was written.
        click(activity, R.id.imgAppToggle);
        assertFalse(((SwitchView) activity.findViewById(R.id.imgAppToggle)).isChecked());
        assertFalse(MyApplication.preferences.getBoolean("isAppBarEnable", true));

        click(activity, R.id.viewSystemOverlay);
        // The permission row asks the system overlay settings for this package and waits for a
        // result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:com.draritro.powerbar", request.getDataString());
        grantOverlayPermission();
        // The result arrives after the grant, so the screen checks again: it hides the row, turns
        // the switch on and stores that choice.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();

        assertEquals(View.GONE, visibility(activity, R.id.viewPermissions));
        assertTrue(((SwitchView) activity.findViewById(R.id.imgAppToggle)).isChecked());
        assertTrue(MyApplication.preferences.getBoolean("isAppBarEnable", false));
        // With the permission now held, the same radio click saves 1 instead of raising a toast.
        runStartedService();
        click(activity, R.id.radioBottom);
        assertEquals(1, saved("barType"));
    }

    @Test
    public void barSwitchSavesTheChoiceAndStopsOrStartsTheServiceLeavingOneOverlay() {
        // The bar is stored off, but opening still starts the service. With the bar off, the
        // service adds no overlay.
        MyApplication.preferences.edit().putBoolean("isAppBarEnable", false).commit();
        grantOverlayPermission();
        PowerBarActivity activity = openSettings();
        PowerBarService first = runStartedService();
        SwitchView toggle = (SwitchView) activity.findViewById(R.id.imgAppToggle);
        assertFalse(toggle.isChecked());
        assertNull(overlay());

        afterBurstGuard();
        // Turning the switch on stores true and stops the running service.
        click(activity, R.id.imgAppToggle);
        assertTrue(toggle.isChecked());
        assertTrue(MyApplication.preferences.getBoolean("isAppBarEnable", false));
        assertEquals(PowerBarService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Destroying the first instance while the bar is enabled makes it ask for a restart, which
        // starts a second instance. The count of one overlay shows the first instance removed its
        // own.
        first.onDestroy();
        PowerBarService second = runStartedService();
        assertEquals(1, overlays().size());
        // The restart that the first instance asked for goes to the second, which is running.
        shadowOf(app()).clearStartedServices();

        afterBurstGuard();
        // Turning the switch off stops the service and, unlike above, nothing restarts it.
        click(activity, R.id.imgAppToggle);
        assertFalse(toggle.isChecked());
        assertFalse(MyApplication.preferences.getBoolean("isAppBarEnable", true));
        assertEquals(PowerBarService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedService());
        // With the bar off, destroying the instance leaves no overlay behind.
        second.onDestroy();
        assertNull(overlay());

        // A stopped instance no longer hears the switch.
        afterBurstGuard();
        click(activity, R.id.imgAppToggle);
        runStartedService();
        assertEquals(1, overlays().size());
    }

    @Test
    public void positionAndAlignmentRadiosSaveOneChoiceEach() {
        PowerBarActivity activity = openGranted();
        // Position and alignment are separate groups, so each click unchecks only the other radios
        // of its own group.
        click(activity, R.id.radioFill);
        assertEquals(2, saved("barType"));
        assertFalse(((RadioButton) activity.findViewById(R.id.radioTop)).isChecked());
        click(activity, R.id.radioCenter);
        assertEquals(1, saved("barAlignment"));
        assertFalse(((RadioButton) activity.findViewById(R.id.radioLeft)).isChecked());
        click(activity, R.id.radioTop);
        assertEquals(0, saved("barType"));
        assertFalse(((RadioButton) activity.findViewById(R.id.radioFill)).isChecked());
    }

    @Test
    public void plusMinusButtonsAndSeekbarDragsSaveTheClampedValue() {
        // Both values are seeded at an edge so that the buttons are tested against their limits.
        MyApplication.preferences.edit().putInt("TEXT_X_MARGIN", 299).putInt("TEXT_SIZE", 0).commit();
        PowerBarActivity activity = openGranted();
        SeekBar transparency = (SeekBar) activity.findViewById(R.id.seekbarTransparency);
        // A tap on the thumb at 100 leaves it there and saves it.
        swipe(transparency, transparency.getWidth() - 1, 5, transparency.getWidth() - 1, 5);
        assertEquals(100, saved("barTransparency"));
        click(activity, R.id.imgIncrease);
        // Thickness starts at 5 when nothing is stored, so one press gives 6.
        assertEquals(6, saved("barThickNess"));
        click(activity, R.id.imgDecreaseTrans);
        assertEquals(99, saved("barTransparency"));
        click(activity, R.id.imgIncreaseTransEmptyBar);
        // The empty-bar transparency starts at 50, so one press gives 51.
        assertEquals(51, saved("EmptyBarTransparency"));
        click(activity, R.id.imgDecreaseTextSize);
        // At 0 the minus button keeps the value at 0.
        assertEquals(0, saved("TEXT_SIZE"));
        click(activity, R.id.imgIncreaseTextXPosition);
        // From 299 one press reaches 300, so 300 is allowed.
        assertEquals(300, saved("TEXT_X_MARGIN"));

        swipe(transparency, transparency.getWidth() - 1, 5, transparency.getWidth() / 2f, 5);
        // Dragging the thumb from the end to the middle lands near 50, and the stored value
        // matches the bar's progress exactly.
        assertTrue(transparency.getProgress() > 30 && transparency.getProgress() < 70);
        assertEquals(transparency.getProgress(), saved("barTransparency"));
    }

    @Test
    public void showCheckboxesSaveAndShowTheirRows() {
        MyApplication.preferences.edit().putBoolean("isShowEmptyBar", false).commit();
        PowerBarActivity activity = openGranted();
        assertEquals(View.GONE, visibility(activity, R.id.viewEmptyBarColor));
        // A click on the row toggles its checkbox as well.
        click(activity, R.id.viewShowEmptyBar);
        assertTrue(MyApplication.preferences.getBoolean("isShowEmptyBar", false));
        assertEquals(View.VISIBLE, visibility(activity, R.id.viewTransEmptyBar));
        // The empty-bar colour preview defaults to the accent colour.
        assertEquals(activity.getResources().getColor(R.color.colorAccent),
                previewColor(activity, R.id.imgEmptyBarColorPreview));
        // Clicking the box itself toggles the setting back and hides the rows again.
        click(activity, R.id.chkShowEmptyBar);
        assertFalse(MyApplication.preferences.getBoolean("isShowEmptyBar", true));
        assertEquals(View.GONE, visibility(activity, R.id.viewEmptyBarColor));

        // The text rows stay hidden until the battery level row is clicked.
        assertEquals(View.GONE, visibility(activity, R.id.viewTextSize));
        click(activity, R.id.viewShowBatteryLevelText);
        assertTrue(MyApplication.preferences.getBoolean("isShowBatteryLvl", false));
        assertEquals(View.VISIBLE, visibility(activity, R.id.viewTextColor));
    }

    @Test
    public void colourDialogsSaveTheSliderColourOrBlackOrWhite() {
        PowerBarActivity activity = openGranted();
        click(activity, R.id.viewEmptyBarColor);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View slider = dialog.findViewById(R.id.colorSlider);
        // A third of the way along the hues is green.
        swipe(slider, slider.getWidth() / 3f, 5, slider.getWidth() / 3f, 5);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Hue 120 at full saturation and value is exactly Color.GREEN, so the saved colour can be
        // compared as a whole int.
        assertEquals(Color.GREEN, saved("EmptyBarColor"));
        assertEquals(Color.GREEN, previewColor(activity, R.id.imgEmptyBarColorPreview));

        click(activity, R.id.viewWaveColor);
        // The negative button picks black without the slider.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Color.BLACK, saved("waveColor"));
        assertEquals(Color.BLACK, previewColor(activity, R.id.imgWaveColorPreview));

        MyApplication.preferences.edit().putInt("AnimImageColor", Color.BLUE).commit();
        click(activity, R.id.viewAnimImageColor);
        // With the slider untouched, the positive button keeps the stored colour, so the dialog
        // starts from it.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.BLUE, saved("AnimImageColor"));
    }

    @Test
    public void textPositionSpinnerSavesAndCentreHidesTheMarginRow() {
        MyApplication.preferences.edit().putBoolean("isShowBatteryLvl", true).commit();
        PowerBarActivity activity = openGranted();
        select(activity, R.id.ddlTextPosition, 2);
        // Index 2 shows the text margin row.
        assertEquals(2, saved("BatteryTextPositionIndex"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.viewTextXPosition));
        select(activity, R.id.ddlTextPosition, 1);
        assertEquals(1, saved("BatteryTextPositionIndex"));
        // Index 1, the centre, hides the margin row.
        assertEquals(View.GONE, visibility(activity, R.id.viewTextXPosition));
    }

    @Test
    public void animationSpinnerSavesAndShowsItsRowsAndTheLastEntryOpensTheStore() {
        PowerBarActivity activity = openGranted();
        select(activity, R.id.ddlAnimation, 12);
        // Animation 12 uses wave colours, not an image colour.
        assertEquals(12, saved("chargingAnimIndex"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.viewWaveColor));
        assertEquals(View.GONE, visibility(activity, R.id.viewAnimImageColor));
        select(activity, R.id.ddlAnimation, 11);
        // Index 11 has neither wave colours nor an image.
        assertEquals(View.GONE, visibility(activity, R.id.viewWaveColor));
        assertEquals(View.GONE, visibility(activity, R.id.viewAnimImage));
        select(activity, R.id.ddlAnimation, 3);
        assertEquals(View.VISIBLE, visibility(activity, R.id.viewAnimImage));

        // The last entry, 14, is not saved: the index stays at 3, and another app's store page
        // opens instead.
        select(activity, R.id.ddlAnimation, 14);
        assertEquals(3, saved("chargingAnimIndex"));
        assertEquals("market://details?id=com.greatapps.charginganimation",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void animationImageGridSavesAndShowsThePickedImage() {
        PowerBarActivity activity = openGranted();
        click(activity, R.id.viewAnimImage);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = (GridView) shadowOf(dialog).getView();
        // The dialog offers 40 images.
        assertEquals(40, grid.getAdapter().getCount());
        // Clicking cell 20 saves index 20, shows icn_anim_31 in the preview and dismisses the
        // dialog.
        grid.performItemClick(grid.getAdapter().getView(20, null, grid), 20, 20);
        idle();
        assertEquals(20, saved("AnimImageIndex"));
        ImageView preview = (ImageView) activity.findViewById(R.id.imgAnimImagePreview);
        assertEquals(R.drawable.icn_anim_31, shadowOf(preview.getDrawable()).getCreatedFromResId());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void themeSpinnerStoresTheGoogleColoursAndDefaultRemovesThem() {
        // Opening the screen leaves the colours made in the segment editor alone.
        MyApplication.preferences.edit().putInt("segment1Color", Color.MAGENTA).commit();
        grantOverlayPermission();
        PowerBarActivity activity = openSettings();
        runStartedService();
        assertEquals(Color.MAGENTA, saved("segment1Color"));

        afterBurstGuard();
        select(activity, R.id.ddlThemes, 1);
        int google1 = activity.getResources().getColor(R.color.colorSeg1Google);
        assertEquals(1, saved("theme_index"));
        // Theme 1 writes its colours into the segment keys, checked here for segments 1 and 5.
        assertEquals(google1, saved("segment1Color"));
        assertEquals(activity.getResources().getColor(R.color.colorSeg5Google), saved("segment5Color"));
        View preview = activity.findViewById(R.id.imgBarSegmentPreview);
        // The first rect drawn is segment 1, so its paint shows the new colour both in the
        // screen's preview and on the running service's bar.
        assertEquals(google1, draw(preview.getBackground(), 100, 10).getDrawnRect(0).paint.getColor());
        View bar = overlay().findViewById(R.id.imgBatteryBar);
        assertEquals(google1, draw(bar.getBackground(), 100, 5).getDrawnRect(0).paint.getColor());

        select(activity, R.id.ddlThemes, 0);
        // The default theme removes the stored colours, and the preview falls back to the default
        // colour.
        assertFalse(MyApplication.preferences.contains("segment3Color"));
        assertEquals(activity.getResources().getColor(R.color.colorSeg1Default),
                draw(preview.getBackground(), 100, 10).getDrawnRect(0).paint.getColor());
    }

    @Test
    public void hideCheckboxesSaveFromTheRowOrTheBox() {
        PowerBarActivity activity = openGranted();
        // The row toggles the setting just as the box does.
        click(activity, R.id.viewHideOnFullScreen);
        assertTrue(MyApplication.preferences.getBoolean("hide_on_fullscreen", false));
        click(activity, R.id.chkHideOnLandscape);
        assertTrue(MyApplication.preferences.getBoolean("hide_on_landscape", false));
        click(activity, R.id.viewHideOnLandscape);
        // A box click and then a row click toggle the same setting twice, so it ends at false.
        assertFalse(MyApplication.preferences.getBoolean("hide_on_landscape", true));
    }

    @Test
    public void segmentPreviewShowsTheSavedSegmentsAndItsRowOpensTheEditor() {
        grantOverlayPermission();
        ActivityController<PowerBarActivity> controller = Robolectric.buildActivity(PowerBarActivity.class).setup();
        idle();
        PowerBarActivity activity = controller.get();
        // Preferences change after the screen is open, so the preview can show them only if
        // resuming reloads them.
        MyApplication.preferences.edit().putInt("segment1Progress", 40).putInt("segment2Progress", 5)
                .putInt("segment1Color", Color.MAGENTA).commit();
        controller.pause().resume();
        ShadowCanvas canvas = draw(activity.findViewById(R.id.imgBarSegmentPreview).getBackground(), 100, 10);
        // One rect is drawn per segment, five in all.
        assertEquals(5, canvas.getRectPaintHistoryCount());
        // Segment 1 at 40 percent of a 100px-wide bound ends at 0 + 100 * 40 / 100 = 40.
        assertEquals(40f, canvas.getDrawnRect(0).right, 0f);
        assertEquals(Color.MAGENTA, canvas.getDrawnRect(0).paint.getColor());

        click(activity, R.id.viewColorSegment);
        // The segment row opens the segment editor.
        assertEquals(ColorSegmentsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkRowsOpenTheirPagesCreditsAndExit() {
        PowerBarActivity activity = openGranted();
        click(activity, R.id.viewRate);
        // The rate row opens this app's own store page.
        assertEquals("market://details?id=com.draritro.powerbar",
                shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, R.id.viewMoreApps);
        // More apps opens a web page.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://"));
        click(activity, R.id.viewAds1);
        Intent promotion = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.greatapps.charginganimation", promotion.getDataString());
        // The promotion row opens another app's page in a new task.
        assertNotEquals(0, promotion.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        click(activity, R.id.viewShare);
        // Share and suggestion go through a chooser, and the real intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.draritro.powerbar"));
        click(activity, R.id.viewSuggestion);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The suggestion sends mail, marked by the message/rfc822 type.
        assertEquals("message/rfc822", mail.getType());
        click(activity, R.id.viewCredits);
        assertEquals(activity.getString(R.string.txt_Credits), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Without a store the store rows say so.
        shadowOf(app()).checkActivities(true);
        click(activity, R.id.viewRate);
        // With unregistered activities left unresolved, the store links throw
        // ActivityNotFoundException, and each row shows its own toast.
        assertEquals(activity.getString(R.string.txt_PlaystoreNull), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.viewAds1);
        assertEquals(activity.getString(R.string.txt_MarketNA), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.viewExit);
        // Exit finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyFifthStartAsksForARatingUntilNever() {
        // Starts 1 to 4 give no prompt, since none of these counts divides by 5.
        for (int start = 1; start <= 4; start++) {
            openSettings();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        PowerBarActivity activity = openSettings();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.txt_rate_title), shadowOf(prompt).getTitle());
        // Rate now opens the store but stores no flag, so the prompt comes again at start 10.
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.draritro.powerbar",
                shadowOf(activity).getNextStartedActivity().getDataString());

        for (int start = 6; start <= 10; start++) {
            ShadowAlertDialog.reset();
            openSettings();
        }
        // The latest dialog is the one from start 10.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        for (int start = 11; start <= 15; start++) {
            ShadowAlertDialog.reset();
            // Start 15 is a multiple of 5, but after Never it gives no prompt.
            openSettings();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
