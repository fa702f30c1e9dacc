/*
 * Runs the settings screen for the battery bar that PowerBarService draws over other apps.
 * onCreate loads every control from MyApplication.preferences, and each change is written straight
 * back to those preferences with commit(). All clicks go through onClick. Seekbar drags pass
 * through onStartTrackingTouch, onProgressChanged and onStopTrackingTouch, which share
 * pendingProgress. The theme, text-position and animation spinners write from their own listeners.
 * The overlayGranted flag, set in onCreate and again in onActivityResult after the permission
 * screen, gates almost every change and decides whether the service is started; colors go through
 * one picker dialog whose result saveColor stores and shows.
 */
package com.draritro.powerbar;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

public class PowerBarActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Row shown and hidden together with viewEmptyBarColor; its visibility follows the
	 * show-empty-bar checkbox both in onCreate and in onClick.
	 */
	private LinearLayout viewTransEmptyBar;

	private LinearLayout viewSegment;
	/**
	 * Its background is replaced with a fresh SegmentLoader drawable in onCreate, in onResume and
	 * after a theme pick, so it reflects the latest segment colors.
	 */
	private ImageView imgSegmentPreview;

	private ImageView imgDecreaseTextSize, imgIncreaseTextSize,
			imgDecreaseTextMargin, imgIncreaseTextMargin;

	private ImageView imgDecrease;
	private ImageView imgIncrease;
	private ImageView imgDecreaseTrans;
	private ImageView imgIncreaseTrans;

	private ImageView imgDecreaseTransEmptyBar;
	private ImageView imgIncreaseTransEmptyBar;
	private RelativeLayout viewEmptyBarColor;
	private ImageView imgEmptyBarColorPreview;

	private RelativeLayout viewShowEmptyBar;
	private CheckBox chkShowEmptyBar;

	private RelativeLayout viewWaveColor;
	private ImageView imgWaveColorPreview;
	private RelativeLayout viewWaveColor2;
	private ImageView imgWaveColor2Preview;

	private Spinner ddlAnimation;
	private LinearLayout viewPermissions;
	private SeekBar thickNessSeekBar;
	private SeekBar transSeekBar, emptyBarTransSeekBar;
	/**
	 * Shared between showColorPickerDialog's slider listener and its OK button; the one field
	 * serves all five color keys that saveColor knows.
	 */
	int pickedColor;

	/**
	 * Animation spinner position that shows the two wave color rows and hides the image rows;
	 * positions 9, 11 and 13 hide both groups, and every other position shows the image rows.
	 */
	private int waveAnimationIndex = 12;
	/**
	 * Drawables offered in the image grid, filled in onCreate. A saved AnimImageIndex is a
	 * position in this 40-entry array, so inserting or reordering entries changes which image
	 * existing settings show; the default index 10 selects icn_anim_11.
	 */
	private int[] animImageIds;
	private SwitchView imgAppToggle;

	private RadioButton radioTop, radioBottom, radioFill, radioLeft,
			radioCenter, radioRight;
	private CheckBox chkSystemOverlay;

	private LinearLayout viewAds1;
	private Spinner ddlThemes;

	private RelativeLayout viewHideOnFullScreen, viewHideOnLandscape;
	private CheckBox hideOnFullScreenCheck, hideOnLandscapeCheck;

	/**
	 * Holds the image-grid dialog so the grid's click listener, which is built before the dialog
	 * exists, reads the field at click time and can dismiss it.
	 */
	private AlertDialog dialog = null;

	private LinearLayout viewTextSize, viewTextPosition, viewTextXPosition;

	private SeekBar seekbarTextSize, seekbarTextXPosition;
	private Spinner ddlTextPosition;
	private RelativeLayout viewShowBatteryLevelText;

	private CheckBox chkShowBatteryLevelText;
	private RelativeLayout viewTextColor, viewAnimImageColor;
	private ImageView imgBatteryLevelColorPreview, imgAnimImgColorPreview;

	private RelativeLayout viewAnimImage;

	private ImageView imgAnimImagePreview;

	/**
	 * Builds a new 100x100 filled oval in the given color and sets it as the image, so each
	 * preview is a plain swatch of the stored color; called again after every color change to
	 * repaint it.
	 */
	private void tintColorPreview(ImageView imageView, int color) {
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.setIntrinsicHeight(100);
		drawable.setIntrinsicWidth(100);
		drawable.getPaint().setColor(color);
		imageView.setImageDrawable(drawable);
	}

	/**
	 * Opens a slider dialog for one color key. OK passes the slider's last value to saveColor
	 * under key, while Black and White save those fixed colors whatever the slider shows; leaving
	 * by back or an outside touch runs no button listener and saves nothing.
	 */
	private void showColorPickerDialog(final String key, int color) {
		// Seeding pickedColor and the slider with the same color means OK on an untouched slider
		// saves the color already stored.
		pickedColor = color;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.color_dialog_layout, null);
		builder.setView(dialogView);
		ColorSeekBar colorSeekBar = (ColorSeekBar) dialogView
				.findViewById(R.id.colorSlider);
		colorSeekBar.setColor(color);
		colorSeekBar
				.setOnColorChangeListener(new ColorSeekBar.ColorChangeListener() {

					@Override
					public void onColorChanged(int colorBarPosition,
											   int alphaBarPosition, int color) {
						// Only remembered here; nothing reaches the preferences until a button is
						// pressed.
						pickedColor = color;
					}

				});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				saveColor(key, pickedColor);
			}
		});
		builder.setNegativeButton("Black",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveColor(key, Color.BLACK);
					}
				});
		builder.setNeutralButton("White",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveColor(key, Color.WHITE);
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Opens the store listing for appPackage through the market: scheme in a new task. When no
	 * installed app handles that scheme, startActivity throws ActivityNotFoundException and a long
	 * txt_MarketNA toast is shown instead.
	 */
	private void openMarketPage(String appPackage, Activity activity) {
		String url = "market://details?id=" + appPackage;
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(marketIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, activity.getString(R.string.txt_MarketNA),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Looks for serviceClass by comparing its fully qualified name with the component class name
	 * of each running service. The loop walks the whole list even after a match, and an empty list
	 * gives false.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		boolean isRunning = false;

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for every running service the system will report rather than a
		// capped count.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				isRunning = true;
			}
		}

		return isRunning;

	}

	/**
	 * Stores color under the fixed preference name that matches key and repaints that key's
	 * swatch. key is compared ignoring case, so "wavecolor" still writes "waveColor", and a key
	 * that matches none of the five branches saves nothing.
	 */
	private void saveColor(String key, int color) {

		if (key.equalsIgnoreCase("waveColor")) {
			MyApplication.preferences.edit().putInt("waveColor", color).commit();
			tintColorPreview(imgWaveColorPreview, color);
		} else if (key.equalsIgnoreCase("waveColor2")) {
			MyApplication.preferences.edit().putInt("waveColor2", color).commit();
			tintColorPreview(imgWaveColor2Preview, color);
		} else if (key.equalsIgnoreCase("EmptyBarColor")) {
			MyApplication.preferences.edit()
				.putInt("EmptyBarColor", color).commit();
			tintColorPreview(imgEmptyBarColorPreview, color);
		} else if (key.equalsIgnoreCase("AnimImageColor")) {
			MyApplication.preferences.edit()
				.putInt("AnimImageColor", color).commit();
			tintColorPreview(imgAnimImgColorPreview, color);
			// Applies the same MULTIPLY filter onCreate applies from the stored value, so the
			// image preview takes the new tint at once.
			imgAnimImagePreview
				.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} else if (key.equalsIgnoreCase("BatteryTextColor")) {
			MyApplication.preferences.edit()
				.putInt("BatteryTextColor", color).commit();
			tintColorPreview(imgBatteryLevelColorPreview, color);
		}
	}

	/**
	 * Reads the platform dimension status_bar_height in pixels; getIdentifier returns 0 when no
	 * such resource exists, and the method then returns 0. onCreate uses the result as the
	 * thickness seekbar's maximum, so a 0 here pins that seekbar at 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = MyApplication.appContext.getResources()
			.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = MyApplication.appContext.getResources()
				.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Runs whenever a started activity returns, whatever its request or result code; resultCode
	 * and data are not read, and overlayGranted is decided by asking Settings.canDrawOverlays
	 * again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Settings.canDrawOverlays exists only from API 23; below it, the else branch treats the
		// permission as held.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				// SYSTEM_ALERT_WINDOW permission not granted...
				viewPermissions.setVisibility(View.VISIBLE);
				chkSystemOverlay.setChecked(false);
				overlayGranted = false;
			} else {
				overlayGranted = true;
				viewPermissions.setVisibility(View.GONE);
				if (!isServiceRunning(PowerBarService.class)) {
					getApplicationContext().startService(
						new Intent(getApplicationContext(),
							PowerBarService.class));
				}
			}
		} else {
			overlayGranted = true;
			viewPermissions.setVisibility(View.GONE);
			if (!isServiceRunning(PowerBarService.class)) {
				getApplicationContext().startService(
					new Intent(getApplicationContext(), PowerBarService.class));
			}
		}

		// The stored enable flag is forced to match the permission: a grant turns the bar on and a
		// refusal turns it off, whatever the switch showed before.
		MyApplication.preferences.edit().putBoolean("isAppBarEnable", overlayGranted)
			.commit();
		// Reads back the value just committed, so the switch ends up equal to overlayGranted and
		// the true default is never used here.
		if (MyApplication.preferences.getBoolean("isAppBarEnable", true)) {
			imgAppToggle.setChecked(true);
		} else {
			imgAppToggle.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Apart from the overlay permission controls, every setting needs the overlay permission first
		if (viewId != R.id.viewSystemOverlay && viewId != R.id.chkSystemOverlay && !overlayGranted) {
			// A long toast names the needed permission, and viewPermissions is shaken sideways,
			// translationX stepping through 25, 15 and 6 pixels each way and back to 0 over 2000
			// ms; the return then leaves the click with no effect.
			Toast.makeText(this, getString(R.string.txt_requirepermission) + " : "
				+ getString(R.string.txt_systemoverlay), Toast.LENGTH_LONG).show();
			ObjectAnimator
				.ofFloat(viewPermissions, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
				.setDuration(2000).start();
			return;
		}
		switch (viewId) {
		case R.id.viewExit:
			finish();
			break;
		case R.id.viewMoreApps:
			// Opens the store page over https, so a browser can handle it; if nothing can, a long
			// txt_MarketNA toast appears.
			String url = "https://play.google.com/store/apps/developer?id=Example+Developer";
			Uri marketUri = Uri.parse(url);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			String message = getString(R.string.txt_MarketNA);
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException ex) {
				Toast t = Toast.makeText(
					PowerBarActivity.this,
					message, Toast.LENGTH_LONG);
				t.show();
			}
			break;
		case R.id.viewAds1:
			// Same store listing that the last entry of the animation spinner opens.
			openMarketPage("com.greatapps.charginganimation", this);
			break;
		case R.id.viewRate:
			// Opens this package's own listing through market:. When nothing handles it, the toast
			// uses txt_PlaystoreNull rather than txt_MarketNA.
			Uri rateUri = Uri.parse("market://details?id=" + getPackageName());
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
			String rateMessage = getString(R.string.txt_PlaystoreNull);
			try {
				startActivity(rateIntent);
			} catch (ActivityNotFoundException ex) {

				Toast t = Toast
					.makeText(PowerBarActivity.this, rateMessage,
						Toast.LENGTH_LONG);
				t.show();
			}
			break;

		case R.id.viewCredits:
			// html_credit is parsed as HTML so its markup shows as formatting; the OK button has
			// no listener and only closes the dialog.
			AlertDialog creditsDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.txt_Credits)
				.setMessage(Html.fromHtml(getString(R.string.html_credit)))
				.setNeutralButton("OK", null).create();

			creditsDialog.show();
			break;
		case R.id.viewColorSegment:
			// Segment colors are edited in ColorSegmentsActivity, and onResume redraws the segment
			// preview on return.
			Intent intent = new Intent(this, ColorSegmentsActivity.class);
			startActivity(intent);
			break;
		case R.id.viewShare:
			// Shares this package's store link as plain text with the app name as subject, through
			// a chooser titled txt_Sharevia.
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			String subject = getString(R.string.app_name);
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT,
				"https://play.google.com/store/apps/details?id=" + getPackageName());

			startActivity(Intent.createChooser(sendIntent,
				getString(R.string.txt_Sharevia)));
			break;
		case R.id.viewWaveColor:
			String waveColorKey = "waveColor";
			// Each color case reads the stored value with the same default onCreate uses for that
			// swatch, so the picker opens on the color currently shown.
			int waveColor = MyApplication.preferences.getInt(waveColorKey, getResources().getColor(R.color.waveColorDefault));
			showColorPickerDialog(waveColorKey, waveColor);
			break;
		case R.id.viewEmptyBarColor:
		// The swatch also opens the empty-bar picker, because onCreate registers this listener on
		// it as well as on the row.
		case R.id.imgEmptyBarColorPreview:
			String emptyBarColorKey = "EmptyBarColor";
			int emptyBarColor = MyApplication.preferences.getInt(emptyBarColorKey,
				getResources().getColor(R.color.colorAccent));
			showColorPickerDialog(emptyBarColorKey, emptyBarColor);
			break;
		case R.id.viewWaveColor2:
			String waveColor2Key = "waveColor2";
			int waveColor2 = MyApplication.preferences.getInt(waveColor2Key,
				getResources().getColor(R.color.waveColor2Default));
			showColorPickerDialog(waveColor2Key, waveColor2);
			break;
		case R.id.viewAnimImageColor:
			String animImageColorKey = "AnimImageColor";
			int animImageColor = MyApplication.preferences.getInt(animImageColorKey, Color.WHITE);
			showColorPickerDialog(animImageColorKey, animImageColor);
			break;
		case R.id.viewSystemOverlay:
		case R.id.chkSystemOverlay:
			// Opens the system overlay-permission screen for this package. Whatever the user does
			// there, onActivityResult rechecks the permission on return; request code 1234 is not
			// compared there.
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + getPackageName())), 1234);
			break;
		case R.id.imgIncrease:
			// setProgress clamps to 0..max, and being programmatic it reaches onProgressChanged
			// with fromUser false, so each +/- case saves the clamped getProgress() itself. At a
			// thickness equal to the status bar height, + leaves the value there and saves it
			// again.
			thickNessSeekBar.setProgress(thickNessSeekBar.getProgress() + 1);
			MyApplication.preferences.edit()
				.putInt("barThickNess", thickNessSeekBar.getProgress())
				.commit();
			break;
		case R.id.imgDecrease:
			// At 0 a further press leaves the progress at 0, and 0 is saved again.
			thickNessSeekBar.setProgress(thickNessSeekBar.getProgress() - 1);
			MyApplication.preferences.edit()
				.putInt("barThickNess", thickNessSeekBar.getProgress())
				.commit();
			break;
		case R.id.imgIncreaseTrans:
			transSeekBar.setProgress(transSeekBar.getProgress() + 1);
			MyApplication.preferences.edit()
				.putInt("barTransparency", transSeekBar.getProgress())
				.commit();

			break;
		case R.id.imgDecreaseTrans:
			transSeekBar.setProgress(transSeekBar.getProgress() - 1);
			MyApplication.preferences.edit()
				.putInt("barTransparency", transSeekBar.getProgress())
				.commit();

			break;
		case R.id.imgIncreaseTransEmptyBar:
			emptyBarTransSeekBar.setProgress(emptyBarTransSeekBar
				.getProgress() + 1);
			MyApplication.preferences.edit()
				.putInt("EmptyBarTransparency",
					emptyBarTransSeekBar.getProgress()).commit();

			break;
		case R.id.imgDecreaseTransEmptyBar:
			emptyBarTransSeekBar.setProgress(emptyBarTransSeekBar
				.getProgress() - 1);
			MyApplication.preferences.edit()
				.putInt("EmptyBarTransparency",
					emptyBarTransSeekBar.getProgress()).commit();

			break;
		case R.id.imgDecreaseTextSize:
			// Text size runs 0..20, so from 0 this stays 0 and from 20 the + case stays 20.
			seekbarTextSize.setProgress(seekbarTextSize.getProgress() - 1);
			MyApplication.preferences.edit()
				.putInt("TEXT_SIZE", seekbarTextSize.getProgress())
				.commit();
			break;
		case R.id.imgIncreaseTextSize:
			seekbarTextSize.setProgress(seekbarTextSize.getProgress() + 1);
			MyApplication.preferences.edit()
				.putInt("TEXT_SIZE", seekbarTextSize.getProgress())
				.commit();
			break;
		case R.id.imgIncreaseTextXPosition:
			// Margin buttons step by 3: from 298, + asks for 301, which the 300 maximum clamps to
			// 300; from 2, − gives 0.
			seekbarTextXPosition.setProgress(seekbarTextXPosition
				.getProgress() + 3);
			MyApplication.preferences.edit()
				.putInt("TEXT_X_MARGIN",
					seekbarTextXPosition.getProgress()).commit();
			break;
		case R.id.imgDecreaseTextXPosition:
			seekbarTextXPosition.setProgress(seekbarTextXPosition
				.getProgress() - 3);
			MyApplication.preferences.edit()
				.putInt("TEXT_X_MARGIN",
					seekbarTextXPosition.getProgress()).commit();
			break;

		case R.id.radioTop:
			// barType 0, 1 and 2 mean top, bottom and fill, matching the switch in onCreate; the
			// other two buttons are unchecked by hand so the three act as one choice.
			MyApplication.preferences.edit().putInt("barType", 0).commit();
			radioBottom.setChecked(false);
			radioFill.setChecked(false);

			break;
		case R.id.radioBottom:
			MyApplication.preferences.edit().putInt("barType", 1).commit();
			radioTop.setChecked(false);
			radioFill.setChecked(false);
			break;
		case R.id.radioFill:
			MyApplication.preferences.edit().putInt("barType", 2).commit();
			radioTop.setChecked(false);
			radioBottom.setChecked(false);
			break;
		case R.id.radioLeft:
			// barAlignment uses the same 0, 1, 2 scheme for left, center and right, with the same
			// manual unchecking.
			MyApplication.preferences.edit().putInt("barAlignment", 0).commit();
			radioCenter.setChecked(false);
			radioRight.setChecked(false);
			break;
		case R.id.radioCenter:
			MyApplication.preferences.edit().putInt("barAlignment", 1).commit();
			radioLeft.setChecked(false);
			radioRight.setChecked(false);
			break;
		case R.id.radioRight:
			MyApplication.preferences.edit().putInt("barAlignment", 2).commit();
			radioLeft.setChecked(false);
			radioCenter.setChecked(false);
			break;
		case R.id.viewShowEmptyBar:
			// A click on the row flips the checkbox and then falls through into the checkbox case,
			// so both paths save and apply the new state the same way.
			chkShowEmptyBar.setChecked(!chkShowEmptyBar.isChecked());
		case R.id.chkShowEmptyBar:
			MyApplication.preferences.edit()
				.putBoolean("isShowEmptyBar", chkShowEmptyBar.isChecked())
				.commit();
			if (chkShowEmptyBar.isChecked()) {
				viewTransEmptyBar.setVisibility(View.VISIBLE);
				viewEmptyBarColor.setVisibility(View.VISIBLE);
				// The swatch is repainted as its row reappears, from the stored color with the
				// same accent default onCreate uses.
				tintColorPreview(
					imgEmptyBarColorPreview,
					MyApplication.preferences.getInt("EmptyBarColor",
						getResources().getColor(R.color.colorAccent)));
			} else {
				viewTransEmptyBar.setVisibility(View.GONE);
				viewEmptyBarColor.setVisibility(View.GONE);
			}
			break;
		case R.id.viewShowBatteryLevelText:
			// Same fall-through as the empty-bar row: the row flips the checkbox, then the shared
			// code saves and applies it.
			chkShowBatteryLevelText.setChecked(!chkShowBatteryLevelText
				.isChecked());
		case R.id.chkShowBatteryLevelText:
			MyApplication.preferences.edit()
				.putBoolean("isShowBatteryLvl",
					chkShowBatteryLevelText.isChecked()).commit();
			// Showing the level text reveals its size, margin, position and color rows; hiding it
			// hides all four.
			if (chkShowBatteryLevelText.isChecked()) {
				viewTextSize.setVisibility(View.VISIBLE);
				viewTextXPosition.setVisibility(View.VISIBLE);
				viewTextPosition.setVisibility(View.VISIBLE);
				viewTextColor.setVisibility(View.VISIBLE);
				tintColorPreview(
					imgBatteryLevelColorPreview,
					MyApplication.preferences.getInt("BatteryTextColor", Color.WHITE));
			} else {
				viewTextSize.setVisibility(View.GONE);
				viewTextXPosition.setVisibility(View.GONE);
				viewTextPosition.setVisibility(View.GONE);
				viewTextColor.setVisibility(View.GONE);
			}
			break;

		case R.id.viewTextColor:
			String textColorKey = "BatteryTextColor";
			int textColor = MyApplication.preferences.getInt(textColorKey, Color.WHITE);
			showColorPickerDialog(textColorKey, textColor);
			break;
		case R.id.viewAnimImage:

			AlertDialog.Builder dlgAnimImage = new AlertDialog.Builder(this);

			// The grid shows animImageIds in 4 columns. A tap saves the tapped position as
			// AnimImageIndex, shows that drawable in the preview and closes the dialog; closing it
			// any other way keeps the old image.
			GridView gridview = new GridView(this);
			gridview.setAdapter(new AnimationGridAdapter(this, animImageIds));
			gridview.setNumColumns(4);

			gridview.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					MyApplication.preferences.edit()
						.putInt("AnimImageIndex", position).commit();
					imgAnimImagePreview
						.setImageResource(animImageIds[position]);
					// dialog is the field assigned by create() below, which has already run by the
					// time any item can be tapped.
					dialog.dismiss();
				}
			});

			dlgAnimImage.setView(gridview);
			dialog = dlgAnimImage.create();
			dialog.show();
			break;

		case R.id.viewHideOnFullScreen:
			// Row click flips the checkbox and falls through, so the stored hide_on_fullscreen
			// value always matches the checkbox afterwards.
			hideOnFullScreenCheck.setChecked(!hideOnFullScreenCheck
				.isChecked());
		case R.id.chkHideOnFullScreen:

			MyApplication.preferences.edit()
				.putBoolean("hide_on_fullscreen",
					hideOnFullScreenCheck.isChecked()).commit();
			break;
		case R.id.viewHideOnLandscape:
			// Same fall-through pattern for hide_on_landscape.
			hideOnLandscapeCheck.setChecked(!hideOnLandscapeCheck
				.isChecked());
		case R.id.chkHideOnLandscape:
			MyApplication.preferences.edit()
				.putBoolean("hide_on_landscape",
					hideOnLandscapeCheck.isChecked()).commit();
			break;
		case R.id.viewSuggestion:
			Intent sendEmail = new Intent(Intent.ACTION_SEND);
			// message/rfc822 targets email apps; the recipient, a subject built from
			// txt_EmailSubject and the app name, and a body starting with txt_EmailBody are filled
			// in before the chooser opens.
			sendEmail.setType("message/rfc822");
			sendEmail.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "support@mail.example" });
			sendEmail.putExtra(
					Intent.EXTRA_SUBJECT,
					getString(R.string.txt_EmailSubject) + " : "
							+ getString(R.string.app_name));
			sendEmail.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.txt_EmailBody) + ":  ");
			try {
				startActivity(Intent.createChooser(sendEmail,
						getString(R.string.txt_SendMail)));
			} catch (ActivityNotFoundException ex) {
				// Shown when startActivity finds nothing to handle the chooser intent.
				Toast.makeText(PowerBarActivity.this,
						getString(R.string.txt_EMailNA), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Value the current drag will save: set from the bar in onStartTrackingTouch, replaced by user
	 * moves in onProgressChanged and read in onStopTrackingTouch. One field serves all five
	 * seekbars.
	 */
	private int pendingProgress = 0;
	/**
	 * False until onCreate checks the permission. While false, onClick (except the permission
	 * controls), the seekbar callbacks and the enable switch refuse changes and shake
	 * viewPermissions.
	 */
	private boolean overlayGranted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title and full-screen window features are requested before setContentView, since
		// requestWindowFeature must come before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.powerbar_activity);
		viewAds1 = (LinearLayout) findViewById(R.id.viewAds1);
		viewAds1.setOnClickListener(this);

		viewHideOnLandscape = (RelativeLayout) findViewById(R.id.viewHideOnLandscape);
		viewHideOnLandscape.setOnClickListener(this);
		hideOnLandscapeCheck = (CheckBox) findViewById(R.id.chkHideOnLandscape);
		// Each checkbox is loaded from its stored value, default false, and both the row and the
		// checkbox report to onClick.
		hideOnLandscapeCheck.setChecked(MyApplication.preferences.getBoolean("hide_on_landscape", false));
		hideOnLandscapeCheck.setOnClickListener(this);
		viewHideOnFullScreen = (RelativeLayout) findViewById(R.id.viewHideOnFullScreen);
		viewHideOnFullScreen.setOnClickListener(this);
		hideOnFullScreenCheck = (CheckBox) findViewById(R.id.chkHideOnFullScreen);
		hideOnFullScreenCheck.setChecked(MyApplication.preferences.getBoolean("hide_on_fullscreen", false));
		hideOnFullScreenCheck.setOnClickListener(this);

		findViewById(R.id.viewRate).setOnClickListener(this);
		findViewById(R.id.viewSuggestion)
			.setOnClickListener(this);
		findViewById(R.id.viewShare).setOnClickListener(this);
		findViewById(R.id.viewMoreApps)
			.setOnClickListener(this);
		findViewById(R.id.viewCredits)
			.setOnClickListener(this);
		findViewById(R.id.viewExit).setOnClickListener(this);

		viewTextSize = (LinearLayout) findViewById(R.id.viewTextSize);
		seekbarTextSize = (SeekBar) findViewById(R.id.seekbarTextSize);
		// setMax runs before setProgress so a stored value above 20 is clamped to 20 rather than
		// to the default maximum.
		seekbarTextSize.setMax(20);
		seekbarTextSize.setProgress(MyApplication.preferences.getInt("TEXT_SIZE", 12));
		seekbarTextSize.setOnSeekBarChangeListener(this);

		viewTextXPosition = (LinearLayout) findViewById(R.id.viewTextXPosition);
		seekbarTextXPosition = (SeekBar) findViewById(R.id.seekbarTextXPosition);
		// Margin runs 0..300 with default 10; the +/- buttons move it by 3.
		seekbarTextXPosition.setMax(300);
		seekbarTextXPosition.setProgress(MyApplication.preferences.getInt("TEXT_X_MARGIN", 10));
		seekbarTextXPosition.setOnSeekBarChangeListener(this);

		viewTextPosition = (LinearLayout) findViewById(R.id.viewTextPosition);
		ddlTextPosition = (Spinner) findViewById(R.id.ddlTextPosition);
		viewShowBatteryLevelText = (RelativeLayout) findViewById(R.id.viewShowBatteryLevelText);
		viewShowBatteryLevelText.setOnClickListener(this);
		chkShowBatteryLevelText = (CheckBox) findViewById(R.id.chkShowBatteryLevelText);
		chkShowBatteryLevelText.setOnClickListener(this);

		viewTextColor = (RelativeLayout) findViewById(R.id.viewTextColor);
		viewTextColor.setOnClickListener(this);
		imgBatteryLevelColorPreview = (ImageView) findViewById(R.id.imgBatteryLevelColorPreview);
		tintColorPreview(imgBatteryLevelColorPreview,
				MyApplication.preferences.getInt("BatteryTextColor", Color.WHITE));

		// Level-text rows start in the state stored under isShowBatteryLvl, default off, using the
		// same visibility rule as onClick.
		chkShowBatteryLevelText.setChecked(MyApplication.preferences.getBoolean("isShowBatteryLvl", false));
		if (chkShowBatteryLevelText.isChecked()) {
			viewTextSize.setVisibility(View.VISIBLE);
			viewTextXPosition.setVisibility(View.VISIBLE);
			viewTextPosition.setVisibility(View.VISIBLE);
			viewTextColor.setVisibility(View.VISIBLE);
			tintColorPreview(
					imgBatteryLevelColorPreview,
					MyApplication.preferences.getInt("BatteryTextColor",
							Color.WHITE));
		} else {
			viewTextSize.setVisibility(View.GONE);
			viewTextXPosition.setVisibility(View.GONE);
			viewTextPosition.setVisibility(View.GONE);
			viewTextColor.setVisibility(View.GONE);
		}

		animImageIds = new int[] { R.drawable.icn_anim_1,
				R.drawable.icn_anim_2, R.drawable.icn_anim_3,
				R.drawable.icn_anim_4, R.drawable.icn_anim_5,
				R.drawable.icn_anim_6, R.drawable.icn_anim_7,
				R.drawable.icn_anim_8, R.drawable.icn_anim_9,
				R.drawable.icn_anim_10, R.drawable.icn_anim_11,
				R.drawable.icn_anim_12, R.drawable.icn_anim_13,
				R.drawable.icn_anim_14, R.drawable.icn_anim_15,
				R.drawable.icn_anim_16, R.drawable.icn_anim_17,
				R.drawable.icn_anim_18, R.drawable.icn_anim_19,
				R.drawable.icn_anim_20, R.drawable.icn_anim_31,
				R.drawable.icn_anim_32, R.drawable.icn_anim_33,
				R.drawable.icn_anim_34, R.drawable.icn_anim_35,
				R.drawable.icn_anim_36, R.drawable.icn_anim_37,
				R.drawable.icn_anim_38, R.drawable.icn_anim_39,
				R.drawable.icn_anim_40, R.drawable.icn_anim_41,
				R.drawable.icn_anim_42, R.drawable.icn_anim_43,
				R.drawable.icn_anim_45, R.drawable.icn_anim_46,
				R.drawable.icn_anim_47, R.drawable.icn_anim_48,
				R.drawable.icn_anim_49, R.drawable.icn_anim_50,
				R.drawable.icn_anim_51 };
		viewAnimImageColor = (RelativeLayout) findViewById(R.id.viewAnimImageColor);
		viewAnimImageColor.setOnClickListener(this);
		imgAnimImgColorPreview = (ImageView) findViewById(R.id.imgAnimImgColorPreview);
		tintColorPreview(
				imgAnimImgColorPreview,
				MyApplication.preferences.getInt("AnimImageColor",
						Color.WHITE));
		viewAnimImage = (RelativeLayout) findViewById(R.id.viewAnimImage);
		viewAnimImage.setOnClickListener(this);

		imgAnimImagePreview = (ImageView) findViewById(R.id.imgAnimImagePreview);
		// AnimImageIndex indexes animImageIds directly; the default 10 is the eleventh drawable,
		// icn_anim_11.
		imgAnimImagePreview
			.setImageResource(animImageIds[MyApplication.preferences.getInt("AnimImageIndex",
				10)]);
		imgAnimImagePreview
			.setColorFilter(
				MyApplication.preferences.getInt("AnimImageColor",
					Color.WHITE), PorterDuff.Mode.MULTIPLY);

		viewTransEmptyBar = (LinearLayout) findViewById(R.id.viewTransEmptyBar);

		viewEmptyBarColor = (RelativeLayout) findViewById(R.id.viewEmptyBarColor);
		viewEmptyBarColor.setOnClickListener(this);
		imgEmptyBarColorPreview = (ImageView) findViewById(R.id.imgEmptyBarColorPreview);
		imgEmptyBarColorPreview.setOnClickListener(this);

		viewShowEmptyBar = (RelativeLayout) findViewById(R.id.viewShowEmptyBar);
		viewShowEmptyBar.setOnClickListener(this);
		chkShowEmptyBar = (CheckBox) findViewById(R.id.chkShowEmptyBar);
		chkShowEmptyBar.setOnClickListener(this);
		// The empty bar defaults to shown; its rows then follow the same rule as onClick.
		chkShowEmptyBar.setChecked(MyApplication.preferences.getBoolean("isShowEmptyBar", true));

		if (chkShowEmptyBar.isChecked()) {
			viewTransEmptyBar.setVisibility(View.VISIBLE);
			viewEmptyBarColor.setVisibility(View.VISIBLE);
			tintColorPreview(
					imgEmptyBarColorPreview,
					MyApplication.preferences.getInt("EmptyBarColor",
							getResources().getColor(R.color.colorAccent)));
		} else {
			viewTransEmptyBar.setVisibility(View.GONE);
			viewEmptyBarColor.setVisibility(View.GONE);
		}

		viewWaveColor = (RelativeLayout) findViewById(R.id.viewWaveColor);
		viewWaveColor.setOnClickListener(this);
		viewWaveColor2 = (RelativeLayout) findViewById(R.id.viewWaveColor2);
		viewWaveColor2.setOnClickListener(this);
		imgWaveColorPreview = (ImageView) findViewById(R.id.imgWaveColorPreview);
		imgWaveColor2Preview = (ImageView) findViewById(R.id.imgWaveColorPreview2);

		imgAppToggle = (SwitchView) findViewById(R.id.imgAppToggle);

		if (MyApplication.preferences.getBoolean("isAppBarEnable", true)) {
			imgAppToggle.setChecked(true);
		} else {
			imgAppToggle.setChecked(false);
		}

		viewPermissions = (LinearLayout) findViewById(R.id.viewPermissions);
		viewPermissions.setOnClickListener(this);
		// Without the overlay permission, isAppBarEnable is forced to false, and the switch set
		// from the saved value above is turned off with it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(this)) {
				overlayGranted = true;
				viewPermissions.setVisibility(View.GONE);
				// With the permission held, the service is started on each creation of this screen
				// unless isServiceRunning already finds it, whether or not isAppBarEnable is set.
				if (!isServiceRunning(PowerBarService.class)) {
					MyApplication.appContext.startService(new Intent(MyApplication.appContext, PowerBarService.class));
				}
			} else {
				viewPermissions.setVisibility(View.VISIBLE);
				overlayGranted = false;
				MyApplication.preferences.edit().putBoolean("isAppBarEnable", false).commit();
				imgAppToggle.setChecked(false);
			}
		} else {
			overlayGranted = true;
			viewPermissions.setVisibility(View.GONE);
			if (!isServiceRunning(PowerBarService.class)) {
				MyApplication.appContext.startService(new Intent(MyApplication.appContext, PowerBarService.class));
			}
		}

		findViewById(R.id.viewSystemOverlay).setOnClickListener(this);
		chkSystemOverlay = (CheckBox) findViewById(R.id.chkSystemOverlay);
		chkSystemOverlay.setOnClickListener(this);

		radioTop = (RadioButton) findViewById(R.id.radioTop);
		radioTop.setOnClickListener(this);
		radioBottom = (RadioButton) findViewById(R.id.radioBottom);
		radioBottom.setOnClickListener(this);
		radioFill = (RadioButton) findViewById(R.id.radioFill);
		radioFill.setOnClickListener(this);
		radioLeft = (RadioButton) findViewById(R.id.radioLeft);
		radioLeft.setOnClickListener(this);
		radioCenter = (RadioButton) findViewById(R.id.radioCenter);
		radioCenter.setOnClickListener(this);
		radioRight = (RadioButton) findViewById(R.id.radioRight);
		radioRight.setOnClickListener(this);

		// Radio states come from barType and barAlignment, both default 0; a stored value outside
		// 0..2 leaves all three buttons of that group unchecked.
		switch (MyApplication.preferences.getInt("barType", 0)) {
		case 0:
			radioTop.setChecked(true);
			radioBottom.setChecked(false);
			radioFill.setChecked(false);
			break;
		case 1:
			radioTop.setChecked(false);
			radioBottom.setChecked(true);
			radioFill.setChecked(false);
			break;
		case 2:
			radioTop.setChecked(false);
			radioBottom.setChecked(false);
			radioFill.setChecked(true);
			break;

		default:
			break;
		}
		switch (MyApplication.preferences.getInt("barAlignment", 0)) {
		case 0:
			radioLeft.setChecked(true);
			radioCenter.setChecked(false);
			radioRight.setChecked(false);
			break;
		case 1:
			radioLeft.setChecked(false);
			radioCenter.setChecked(true);
			radioRight.setChecked(false);
			break;
		case 2:
			radioLeft.setChecked(false);
			radioCenter.setChecked(false);
			radioRight.setChecked(true);
			break;

		default:
			break;
		}

		thickNessSeekBar = (SeekBar) findViewById(R.id.seekbarThickNess);
		// The maximum thickness is the status bar height in pixels; setMax runs first, so the
		// default of 5 is clamped if that height is smaller.
		thickNessSeekBar.setMax(getStatusBarHeight());
		thickNessSeekBar.setProgress(MyApplication.preferences.getInt("barThickNess", 5));
		thickNessSeekBar.setOnSeekBarChangeListener(this);

		transSeekBar = (SeekBar) findViewById(R.id.seekbarTransparency);
		// Both transparency bars run 0..100; the bar defaults to 100 and the empty bar to 50.
		transSeekBar.setMax(100);
		transSeekBar.setProgress(MyApplication.preferences.getInt(
				"barTransparency", 100));
		transSeekBar.setOnSeekBarChangeListener(this);

		emptyBarTransSeekBar = (SeekBar) findViewById(R.id.seekbarTransparencyEmptyBar);
		emptyBarTransSeekBar.setMax(100);
		emptyBarTransSeekBar.setProgress(MyApplication.preferences.getInt(
				"EmptyBarTransparency", 50));
		emptyBarTransSeekBar.setOnSeekBarChangeListener(this);
		if (!overlayGranted) {
			// On a screen opened without the permission, viewPermissions is shaken once after a
			// 2000 ms delay to draw attention to it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ObjectAnimator
						.ofFloat(viewPermissions, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
						.setDuration(2000).start();
				}

			}, 2000);
		}
		imgAppToggle.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
				// Turning the switch on without the permission shakes the prompt, stores false and
				// flips the switch back. With the permission, the service is stopped, the flag
				// committed, then the service started again, so a running service restarts after
				// the new flag is written. Turning it off stores false and stops the service.
				if (isChecked) {
					if (!overlayGranted) {
						ObjectAnimator
							.ofFloat(viewPermissions, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
							.setDuration(2000).start();
						MyApplication.preferences.edit().putBoolean("isAppBarEnable", false).commit();
						imgAppToggle.setChecked(false);
						return;
					} else {
						MyApplication.appContext.stopService(new Intent(MyApplication.appContext, PowerBarService.class));
						MyApplication.preferences.edit().putBoolean("isAppBarEnable", isChecked).commit();
						MyApplication.appContext.startService(new Intent(MyApplication.appContext, PowerBarService.class));
					}
				} else {
					MyApplication.preferences.edit().putBoolean("isAppBarEnable", false).commit();
					MyApplication.appContext.stopService(new Intent(MyApplication.appContext, PowerBarService.class));
				}
			}
		});
		ddlThemes = (Spinner) findViewById(R.id.ddlThemes);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.arrayThemes, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ddlThemes.setAdapter(adapter);
		// The spinner starts on the stored theme_index, default 0, which the listener's first
		// check then matches.
		ddlThemes.setSelection(MyApplication.preferences.getInt("theme_index", 0));
		// The spinner's first layout reports the saved theme, which leaves the segment colors
		// alone; only a theme the user picks changes them. Position 0 removes the five segment
		// color keys; the separate apply() calls are queued, and the final commit() writes them
		// together. Positions from 2 up change nothing but theme_index. theme_index is saved after
		// the colors, since the overlay redraws on its key and skips the segment keys.
		ddlThemes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				if (position == MyApplication.preferences.getInt("theme_index", 0)) {
					return;
				}
				switch (position) {
				case 0:
					MyApplication.preferences.edit()
						.remove("segment1Color").apply();
					MyApplication.preferences.edit()
						.remove("segment2Color").apply();
					MyApplication.preferences.edit()
						.remove("segment3Color").apply();
					MyApplication.preferences.edit()
						.remove("segment4Color").apply();
					MyApplication.preferences.edit()
						.remove("segment5Color").commit();
					break;
				case 1:
					// Position 1 writes the five colorSeg1 to colorSeg5 resource colors of that
					// theme into the segment keys, with the last write committed.
					MyApplication.preferences.edit()
						.putInt("segment1Color", getResources().getColor(R.color.colorSeg1Google)).apply();
					MyApplication.preferences.edit()
						.putInt("segment2Color", getResources().getColor(R.color.colorSeg2Google)).apply();
					MyApplication.preferences.edit()
						.putInt("segment3Color", getResources().getColor(R.color.colorSeg3Google)).apply();
					MyApplication.preferences.edit()
						.putInt("segment4Color", getResources().getColor(R.color.colorSeg4Google)).apply();
					MyApplication.preferences.edit()
						.putInt("segment5Color", getResources().getColor(R.color.colorSeg5Google)).commit();
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
				case 6:
					break;
				case 7:
					break;
				case 8:
					break;
				case 9:
					break;
				default:
					break;
				}
				MyApplication.preferences.edit()
					.putInt("theme_index", position).commit();
				// The preview is rebuilt at once rather than waiting for onResume.
				imgSegmentPreview.setBackgroundDrawable(SegmentLoader
					.loadSegments(getResources()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ddlTextPosition = (Spinner) findViewById(R.id.ddlTextPosition);
		ArrayAdapter<CharSequence> textPositionAdapter = ArrayAdapter.createFromResource(
				this, R.array.arrayTextPosition,
				android.R.layout.simple_spinner_item);
		textPositionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ddlTextPosition.setAdapter(textPositionAdapter);
		// Text position defaults to index 1, the position at which the margin row is hidden.
		ddlTextPosition.setSelection(MyApplication.preferences.getInt("BatteryTextPositionIndex",
			1));
		ddlTextPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Runs for the restored selection too, after layout, so the margin row follows the
				// stored position; a user pick saves the new index before applying it.
				MyApplication.preferences.edit()
					.putInt("BatteryTextPositionIndex", position)
					.commit();
				if (position == 1) {
					viewTextXPosition.setVisibility(View.GONE);
				} else {
					viewTextXPosition.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ddlAnimation = (Spinner) findViewById(R.id.ddlAnimation);
		final ArrayAdapter<CharSequence> animationAdapter = ArrayAdapter
			.createFromResource(this, R.array.arrayAnimation,
				android.R.layout.simple_spinner_item);
		animationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ddlAnimation.setAdapter(animationAdapter);
		// The animation spinner restores chargingAnimIndex with default 10.
		ddlAnimation.setSelection(MyApplication.preferences.getInt("chargingAnimIndex",
			10));
		ddlAnimation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The last entry opens the store page of the charging animation app
				if (position == animationAdapter.getCount() - 1) {
					// That entry is never saved, so chargingAnimIndex keeps its previous value and
					// the rows stay as they were.
					openMarketPage("com.greatapps.charginganimation", PowerBarActivity.this);
				} else {

					MyApplication.preferences.edit()
						.putInt("chargingAnimIndex", position).commit();
					// Example: position 12 shows the wave color rows, positions 9, 11 and 13 hide
					// all four rows, and position 10 shows the image rows.
					if (position == waveAnimationIndex) {
						viewWaveColor.setVisibility(View.VISIBLE);
						viewWaveColor2.setVisibility(View.VISIBLE);
						viewAnimImage.setVisibility(View.GONE);
						viewAnimImageColor.setVisibility(View.GONE);
					} else if (position == 9 || position == 11 || position == 13) {
						viewWaveColor.setVisibility(View.GONE);
						viewWaveColor2.setVisibility(View.GONE);
						viewAnimImage.setVisibility(View.GONE);
						viewAnimImageColor.setVisibility(View.GONE);
					} else {
						viewAnimImage.setVisibility(View.VISIBLE);
						viewAnimImageColor.setVisibility(View.VISIBLE);
						viewWaveColor.setVisibility(View.GONE);
						viewWaveColor2.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Same rule as the listener, applied once at start so the rows are right before the
		// spinner's first callback; with nothing stored this check reads 0, which falls into the
		// image-rows branch.
		if (MyApplication.preferences.getInt("chargingAnimIndex", 0) == waveAnimationIndex) {
			viewWaveColor.setVisibility(View.VISIBLE);
			viewWaveColor2.setVisibility(View.VISIBLE);
			viewAnimImage.setVisibility(View.GONE);
			viewAnimImageColor.setVisibility(View.GONE);
		} else if (MyApplication.preferences.getInt("chargingAnimIndex", 0) == 9
			|| MyApplication.preferences.getInt("chargingAnimIndex", 0) == 11 || MyApplication.preferences.getInt("chargingAnimIndex", 0) == 13) {
			viewWaveColor.setVisibility(View.GONE);
			viewWaveColor2.setVisibility(View.GONE);
			viewAnimImage.setVisibility(View.GONE);
			viewAnimImageColor.setVisibility(View.GONE);
		} else {
			viewAnimImage.setVisibility(View.VISIBLE);
			viewAnimImageColor.setVisibility(View.VISIBLE);
			viewWaveColor.setVisibility(View.GONE);
			viewWaveColor2.setVisibility(View.GONE);
		}
		// Wave swatches are painted even while their rows are hidden, so they are current when
		// shown later.
		tintColorPreview(
				imgWaveColorPreview,
				MyApplication.preferences.getInt("waveColor",
						getResources().getColor(R.color.waveColorDefault)));
		tintColorPreview(
				imgWaveColor2Preview,
				MyApplication.preferences.getInt("waveColor2",
						getResources().getColor(R.color.waveColor2Default)));

		imgDecreaseTextSize = (ImageView) findViewById(R.id.imgDecreaseTextSize);
		imgDecreaseTextSize.setOnClickListener(this);

		imgIncreaseTextSize = (ImageView) findViewById(R.id.imgIncreaseTextSize);
		imgIncreaseTextSize.setOnClickListener(this);

		// The margin fields hold the TextXPosition buttons; onClick tells them apart by view id,
		// not by field.
		imgDecreaseTextMargin = (ImageView) findViewById(R.id.imgDecreaseTextXPosition);
		imgDecreaseTextMargin.setOnClickListener(this);

		imgIncreaseTextMargin = (ImageView) findViewById(R.id.imgIncreaseTextXPosition);
		imgIncreaseTextMargin.setOnClickListener(this);

		imgIncrease = (ImageView) findViewById(R.id.imgIncrease);
		imgIncrease.setOnClickListener(this);

		imgDecrease = (ImageView) findViewById(R.id.imgDecrease);
		imgDecrease.setOnClickListener(this);

		imgIncreaseTrans = (ImageView) findViewById(R.id.imgIncreaseTrans);
		imgIncreaseTrans.setOnClickListener(this);

		imgDecreaseTrans = (ImageView) findViewById(R.id.imgDecreaseTrans);
		imgDecreaseTrans.setOnClickListener(this);

		imgIncreaseTransEmptyBar = (ImageView) findViewById(R.id.imgIncreaseTransEmptyBar);
		imgIncreaseTransEmptyBar.setOnClickListener(this);

		imgDecreaseTransEmptyBar = (ImageView) findViewById(R.id.imgDecreaseTransEmptyBar);
		imgDecreaseTransEmptyBar.setOnClickListener(this);

		viewSegment = (LinearLayout) findViewById(R.id.viewColorSegment);
		viewSegment.setOnClickListener(this);
		// The theme listener uses this field; it is assigned here before any spinner selection
		// callback can run, since those come only after onCreate returns and layout happens.
		imgSegmentPreview = (ImageView) findViewById(R.id.imgBarSegmentPreview);
		imgSegmentPreview.setBackgroundDrawable(SegmentLoader
			.loadSegments(getResources()));

		ActivityHelper.register(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress calls from onCreate and the +/- buttons arrive with fromUser false and are
		// ignored here, because those paths save the value themselves.
		if (!fromUser) {
			return;
		}
		// Without the permission, a drag only shakes the prompt and pendingProgress keeps the
		// value onStartTrackingTouch took.
		if (!overlayGranted) {
			ObjectAnimator
				.ofFloat(viewPermissions, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
				.setDuration(2000).start();
			return;
		}
		pendingProgress = progress;
	}

	@Override
	protected void onResume() {

		// Rebuilt on every resume so changes made in ColorSegmentsActivity show on return;
		// imgSegmentPreview is set in onCreate, which runs before onResume.
		imgSegmentPreview.setBackgroundDrawable(SegmentLoader
			.loadSegments(getResources()));

		super.onResume();
	}
	/**
	 * A touch that leaves the thumb where it is calls no onProgressChanged, so the seekbar's own
	 * value is what onStopTrackingTouch saves unless the drag moves it.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		pendingProgress = seekBar.getProgress();
	}

	/**
	 * Every seekbar lands here when a drag ends, and whichever one it is saves pendingProgress
	 * under its own key. Without the overlay permission the drag was refused and nothing is saved.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (!overlayGranted) {
			return;
		}
		// Each case uses the same key as the matching +/- buttons and the onCreate load; a seekbar
		// with any other id saves nothing.
		switch (seekBar.getId()) {
			case R.id.seekbarTextSize:
				MyApplication.preferences.edit().putInt("TEXT_SIZE", pendingProgress).commit();
				break;
			case R.id.seekbarTextXPosition:
				MyApplication.preferences.edit().putInt("TEXT_X_MARGIN", pendingProgress).commit();
				break;
			case R.id.seekbarThickNess:
				MyApplication.preferences.edit().putInt("barThickNess", pendingProgress).commit();
				break;
			case R.id.seekbarTransparency:
				MyApplication.preferences.edit().putInt("barTransparency", pendingProgress).commit();
				break;
			case R.id.seekbarTransparencyEmptyBar:
				MyApplication.preferences.edit().putInt("EmptyBarTransparency", pendingProgress).commit();
				break;
		}
	}
}
