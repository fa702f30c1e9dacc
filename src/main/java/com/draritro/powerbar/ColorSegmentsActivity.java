/*
 * Lets the user tune a bar of five segments, each shown as a number picker whose value (5 to 100)
 * is both its stored size and its layout weight, and whose background is the segment's stored
 * color. Sizes, colors and the bar type live in the shared preferences held by MyApplication:
 * onCreate reads them into fields and views, the five change listeners write them back, and
 * applySegmentLayout pushes the fields into the pickers. Changing one segment moves the same
 * amount to or from one neighbour (the next segment, or the fourth for the last), so that pair's
 * sum stays fixed. Clicking a picker opens a color dialog, the radios choose segmented or full-bar
 * type, Done leaves, and Reset restores the defaults.
 */
package com.draritro.powerbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draritro.powerbar.widgets.numpicker.OnNumberChangeListener;
import com.draritro.powerbar.widgets.numpicker.ScrollableNumberPicker;

import java.util.Random;

/**
 * Handles the clicks of every clickable view itself in onClick, choosing the action by view id.
 */
public class ColorSegmentsActivity extends Activity implements View.OnClickListener {
    private RadioButton segmentRadio;
    private RadioButton fullBarRadio;
    private TextView descriptionText;
    private Resources resources;
    private Button doneButton;
    private Button resetButton;
    /**
     * Color chosen so far in the open color dialog; reset to the starting color each time a dialog
     * opens and read when OK is pressed, so it only ever holds one dialog's choice.
     */
    private int dialogColor;

    /**
     * One picker per segment, found by the ids imgSeg1 to imgSeg5; those same ids select the color
     * dialog in onClick.
     */
    private ScrollableNumberPicker segment1Picker;
    private ScrollableNumberPicker segment2Picker;
    private ScrollableNumberPicker segment3Picker;
    private ScrollableNumberPicker segment4Picker;
    private ScrollableNumberPicker segment5Picker;

    /**
     * Mirror of each segment's stored size. The listeners subtract these from the incoming picker
     * value to get the change, and update them together with preferences so field, view and stored
     * value stay in step.
     */
    private int segment1Value;
    private int segment2Value;
    private int segment3Value;
    private int segment4Value;
    private int segment5Value;

    /**
     * Printed by the log lines of the first four listeners, each of which also sets it to true.
     */
    private boolean userAction =true;

    /**
     * Copies the five size fields into the views: each picker gets a fresh LayoutParams with width
     * 0 and a weight equal to its size, so its width comes from its share of the total weight,
     * e.g. sizes 40, 15, 15, 15, 15 give the first picker 40 of 100 parts. It also sets each
     * picker's shown value; used at creation and after Reset.
     */
    private void applySegmentLayout()
    {
        LinearLayout.LayoutParams seg1ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams seg2ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams seg3ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams seg4ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams seg5ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);

        seg1ParamsLayout.weight = segment1Value;
        segment1Picker.setLayoutParams(seg1ParamsLayout);
        segment1Picker.setValue(segment1Value);

        seg2ParamsLayout.weight = segment2Value;
        segment2Picker.setLayoutParams(seg2ParamsLayout);
        segment2Picker.setValue(segment2Value);

        seg3ParamsLayout.weight = segment3Value;
        segment3Picker.setLayoutParams(seg3ParamsLayout);
        segment3Picker.setValue(segment3Value);

        seg4ParamsLayout.weight = segment4Value;
        segment4Picker.setLayoutParams(seg4ParamsLayout);
        segment4Picker.setValue(segment4Value);

        seg5ParamsLayout.weight = segment5Value;
        segment5Picker.setLayoutParams(seg5ParamsLayout);
        segment5Picker.setValue(segment5Value);
    }

    /**
     * Shows a dialog holding a ColorSeekBar that starts at defaultColor; moving the slider only
     * updates dialogColor, and nothing is stored until a button is pressed. OK stores the slider
     * color, Black and White store those fixed colors, all through saveSegmentColor under
     * colorKey; closing the dialog without a button stores nothing.
     */
    private void showColorDialog(final String colorKey, int defaultColor)
    {
        // Without this reset, pressing OK before touching the slider would store the color left
        // over from an earlier dialog.
        dialogColor = defaultColor;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        View view =  inflater.inflate(R.layout.color_dialog_layout, null);
        builder.setView(view);

        final ColorSeekBar colorSeekBar = (ColorSeekBar) view.findViewById(R.id.colorSlider);
        colorSeekBar.setColor(defaultColor);
        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(int colorBarPosition, int alpha, int color) {

                dialogColor = color;
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveSegmentColor(colorKey, dialogColor);
            }
        });
        builder.setNegativeButton("Black", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveSegmentColor(colorKey, Color.BLACK);
            }
        });

        builder.setNeutralButton("White", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveSegmentColor(colorKey, Color.WHITE);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stores color under the one of the five keys that colorKey matches, ignoring case, and
     * repaints that picker. commit writes synchronously, so the getInt read back already sees the
     * new value; the default in that read only matters if the write did not take. A key matching
     * none of the five changes nothing.
     */
    private void saveSegmentColor(String colorKey, int color)
    {
        if(colorKey.equalsIgnoreCase("segment1Color")) {
            MyApplication.preferences.edit().putInt("segment1Color", color).commit();
            segment1Picker.setBackgroundColor(MyApplication.preferences.getInt("segment1Color", resources.getColor(R.color.colorSeg1Default)));
        }

        else if(colorKey.equalsIgnoreCase("segment2Color")) {
            MyApplication.preferences.edit().putInt("segment2Color", color).commit();
            segment2Picker.setBackgroundColor(MyApplication.preferences.getInt("segment2Color", resources.getColor(R.color.colorSeg2Default)));
        }

        else if(colorKey.equalsIgnoreCase("segment3Color")) {
            MyApplication.preferences.edit().putInt("segment3Color", color).commit();
            segment3Picker.setBackgroundColor(MyApplication.preferences.getInt("segment3Color", resources.getColor(R.color.colorSeg3Default)));
        }

        else if(colorKey.equalsIgnoreCase("segment4Color")) {
            MyApplication.preferences.edit().putInt("segment4Color", color).commit();
            segment4Picker.setBackgroundColor(MyApplication.preferences.getInt("segment4Color", resources.getColor(R.color.colorSeg4Default)));
        }

        else if(colorKey.equalsIgnoreCase("segment5Color")) {
            MyApplication.preferences.edit().putInt("segment5Color", color).commit();
            segment5Picker.setBackgroundColor(MyApplication.preferences.getInt("segment5Color", resources.getColor(R.color.colorSeg5Default)));
        }
    }

    /**
     * Single click handler for the radios, the five pickers and both buttons; ids not listed fall
     * through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.radioFullBar:
                // 1 marks the full-bar type and 0 the segmented type; onCreate reads the same key
                // to restore the radios and description.
                MyApplication.preferences.edit().putInt(MyApplication.SEG_TYPE, 1).commit();
                // Unchecks the other radio directly so only one of the pair shows as selected.
                segmentRadio.setChecked(false);
                descriptionText.setText(getString(R.string.txt_fullbartype_desc));
                break;

            case R.id.radioSegment:
                MyApplication.preferences.edit().putInt(MyApplication.SEG_TYPE, 0).commit();
                fullBarRadio.setChecked(false);
                descriptionText.setText(getString(R.string.txt_segtype_desc));
                break;

            // A picker click opens the color dialog starting from the stored color, or the
            // resource default when no color is stored yet for that segment.
            case R.id.imgSeg1:
            {
                int defaultColor = MyApplication.preferences.getInt("segment1Color", getResources().getColor(R.color.colorSeg1Default));
                showColorDialog("segment1Color", defaultColor);
                break;
            }

            case R.id.imgSeg2:
            {
                int defaultColor = MyApplication.preferences.getInt("segment2Color", getResources().getColor(R.color.colorSeg2Default));
                showColorDialog("segment2Color", defaultColor);
                break;
            }

            case R.id.imgSeg3:
            {
                int defaultColor = MyApplication.preferences.getInt("segment3Color", getResources().getColor(R.color.colorSeg3Default));
                showColorDialog("segment3Color", defaultColor);
                break;
            }

            case R.id.imgSeg4:
            {
                int defaultColor = MyApplication.preferences.getInt("segment4Color", getResources().getColor(R.color.colorSeg4Default));
                showColorDialog("segment4Color", defaultColor);
                break;
            }

            case R.id.imgSeg5:
            {
                int defaultColor = MyApplication.preferences.getInt("segment5Color", getResources().getColor(R.color.colorSeg5Default));
                showColorDialog("segment5Color", defaultColor);
                break;
            }

            case R.id.btnDone:
                // Records when the screen was left; Reset writes the same key with its own time.
                MyApplication.preferences.edit().putLong(MyApplication.ACTION_DONE_RESET_CLICKED_TIME, System.currentTimeMillis()).commit();
                finish();
                break;

            case R.id.btnReset:
                // Removing the keys makes every later read fall back to its default. apply updates
                // the in-memory preferences at once, so the getInt calls below already return the
                // SegmentLoader defaults even while the disk write may still be pending.
                MyApplication.preferences.edit().remove("segment1Color").apply();
                MyApplication.preferences.edit().remove("segment2Color").apply();
                MyApplication.preferences.edit().remove("segment3Color").apply();
                MyApplication.preferences.edit().remove("segment4Color").apply();
                MyApplication.preferences.edit().remove("segment5Color").apply();

                MyApplication.preferences.edit().remove(MyApplication.SEGMENT1_PROGRESS).apply();
                MyApplication.preferences.edit().remove(MyApplication.SEGMENT2_PROGRESS).apply();
                MyApplication.preferences.edit().remove(MyApplication.SEGMENT3_PROGRESS).apply();
                MyApplication.preferences.edit().remove(MyApplication.SEGMENT4_PROGRESS).apply();
                MyApplication.preferences.edit().remove(MyApplication.SEGMENT5_PROGRESS).apply();

                MyApplication.preferences.edit().putLong(MyApplication.ACTION_DONE_RESET_CLICKED_TIME, System.currentTimeMillis()).commit();
                // Reloads the sizes through the same reads as onCreate; with the keys removed
                // these are the SegmentLoader defaults.
                segment1Value = MyApplication.preferences.getInt(MyApplication.SEGMENT1_PROGRESS, SegmentLoader.defaultSegment1Progress);
                segment2Value = MyApplication.preferences.getInt(MyApplication.SEGMENT2_PROGRESS, SegmentLoader.defaultSegment2Progress);
                segment3Value = MyApplication.preferences.getInt(MyApplication.SEGMENT3_PROGRESS, SegmentLoader.defaultSegment3Progress);
                segment4Value = MyApplication.preferences.getInt(MyApplication.SEGMENT4_PROGRESS, SegmentLoader.defaultSegment4Progress);
                segment5Value = MyApplication.preferences.getInt(MyApplication.SEGMENT5_PROGRESS, SegmentLoader.defaultSegment5Progress);

                // The color keys were removed above, so each picker is repainted with its resource
                // default color.
                segment1Picker.setBackgroundColor(MyApplication.preferences.getInt("segment1Color", resources.getColor(R.color.colorSeg1Default)));
                segment2Picker.setBackgroundColor(MyApplication.preferences.getInt("segment2Color", resources.getColor(R.color.colorSeg2Default)));
                segment3Picker.setBackgroundColor(MyApplication.preferences.getInt("segment3Color", resources.getColor(R.color.colorSeg3Default)));
                segment4Picker.setBackgroundColor(MyApplication.preferences.getInt("segment4Color", resources.getColor(R.color.colorSeg4Default)));
                segment5Picker.setBackgroundColor(MyApplication.preferences.getInt("segment5Color", resources.getColor(R.color.colorSeg5Default)));
                // Pushes the restored sizes into the pickers' weights and shown values.
                applySegmentLayout();

                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, as Android requires, so this
        // order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.colorsegment_activity_layout);
        resources = getResources();
        segmentRadio = (RadioButton)findViewById(R.id.radioSegment);
        segmentRadio.setOnClickListener(this);
        fullBarRadio = (RadioButton)findViewById(R.id.radioFullBar);
        fullBarRadio.setOnClickListener(this);
        descriptionText = (TextView)findViewById(R.id.txtTypeDescription);

        // A value other than 0 or 1 leaves the radios and description as the layout defines them.
        switch(MyApplication.preferences.getInt(MyApplication.SEG_TYPE, 0))
        {
            case 0:
                segmentRadio.setChecked(true);
                fullBarRadio.setChecked(false);
                descriptionText.setText(getString(R.string.txt_segtype_desc));
                break;

            case 1:
                segmentRadio.setChecked(false);
                fullBarRadio.setChecked(true);
                descriptionText.setText(getString(R.string.txt_fullbartype_desc));
                break;
        }

        // Missing keys, as on first launch or right after Reset, fall back to the SegmentLoader
        // defaults.
        segment1Value = MyApplication.preferences.getInt(MyApplication.SEGMENT1_PROGRESS,SegmentLoader.defaultSegment1Progress);
        segment2Value = MyApplication.preferences.getInt(MyApplication.SEGMENT2_PROGRESS,SegmentLoader.defaultSegment2Progress);
        segment3Value = MyApplication.preferences.getInt(MyApplication.SEGMENT3_PROGRESS,SegmentLoader.defaultSegment3Progress);
        segment4Value = MyApplication.preferences.getInt(MyApplication.SEGMENT4_PROGRESS,SegmentLoader.defaultSegment4Progress);
        segment5Value = MyApplication.preferences.getInt(MyApplication.SEGMENT5_PROGRESS,SegmentLoader.defaultSegment5Progress);


        segment1Picker = (ScrollableNumberPicker)findViewById(R.id.imgSeg1);
        // Each picker ranges from 5 to 100 in steps of 1; the listeners below keep the same lower
        // bound of 5 for the neighbour they adjust.
        segment1Picker.setMaxValue(100);
        segment1Picker.setMinValue(5);
        segment1Picker.setStepSize(1);
        // Clicks go to onClick, which opens the color dialog for this segment.
        segment1Picker.setOnClickListener(this);

        segment2Picker = (ScrollableNumberPicker)findViewById(R.id.imgSeg2);
        segment2Picker.setMaxValue(100);
        segment2Picker.setMinValue(5);
        segment2Picker.setStepSize(1);
        segment2Picker.setOnClickListener(this);

        segment3Picker = (ScrollableNumberPicker)findViewById(R.id.imgSeg3);
        segment3Picker.setMaxValue(100);
        segment3Picker.setMinValue(5);
        segment3Picker.setStepSize(1);
        segment3Picker.setOnClickListener(this);

        segment4Picker = (ScrollableNumberPicker)findViewById(R.id.imgSeg4);
        segment4Picker.setMaxValue(100);
        segment4Picker.setMinValue(5);
        segment4Picker.setStepSize(1);
        segment4Picker.setOnClickListener(this);

        segment5Picker = (ScrollableNumberPicker)findViewById(R.id.imgSeg5);
        segment5Picker.setMaxValue(100);
        segment5Picker.setMinValue(5);
        segment5Picker.setStepSize(1);
        segment5Picker.setOnClickListener(this);

        // Runs before setListener is called on any picker, so the initial sizes are pushed into
        // the views before any rebalancing listener is in place.
        applySegmentLayout();

        // Stored colors, or each segment's resource default when none is stored.
        segment1Picker.setBackgroundColor(MyApplication.preferences.getInt("segment1Color", resources.getColor(R.color.colorSeg1Default)));
        segment2Picker.setBackgroundColor(MyApplication.preferences.getInt("segment2Color", resources.getColor(R.color.colorSeg2Default)));
        segment3Picker.setBackgroundColor(MyApplication.preferences.getInt("segment3Color", resources.getColor(R.color.colorSeg3Default)));
        segment4Picker.setBackgroundColor(MyApplication.preferences.getInt("segment4Color", resources.getColor(R.color.colorSeg4Default)));
        segment5Picker.setBackgroundColor(MyApplication.preferences.getInt("segment5Color", resources.getColor(R.color.colorSeg5Default)));

        // Keeps the sum of segments 1 and 2 fixed: growing segment 1 by d shrinks segment 2 by d,
        // and shrinking it grows segment 2. Example: sizes 20 and 30, picker moved to 28: d = 8,
        // segment 2 becomes 22, and both are stored. Moving to 50 instead would need segment 2 at
        // 0, below 5, so the change is refused.
        segment1Picker.setListener(new OnNumberChangeListener() {
            @Override
            public void onNumberChanged(int value) {
                // Ignores calls that bring no change, such as a value equal to the one already
                // held.
                if(value == segment1Value)
                    return;

                else if(value > segment1Value)
                {
                    int difference = value - segment1Value;
                    int seg2NewProgress = segment2Value - difference;
                    if(seg2NewProgress >= 5)
                        segment2Value = seg2NewProgress;
                    else
                    {
                        // Puts the picker back on the old size so the view matches the unchanged
                        // field and nothing is stored.
                        segment1Picker.setValue(segment1Value);
                        return;
                    }
                }
                else
                {
                    // Shrinking segment 1 hands the freed amount to segment 2, e.g. 20 to 15 with
                    // segment 2 at 30 gives 35.
                    int difference = segment1Value - value;
                    int seg2NewProgress = segment2Value + difference;
                    if(seg2NewProgress >= 5)
                        segment2Value = seg2NewProgress;
                    else
                    {
                        return;
                    }
                }

                Log.e("powercal", "value: " + value + "isUserAction: " + userAction);

                userAction = true;

                    // The neighbour's field was already updated in the branch above; from here the
                    // new size of this segment is stored and applied, then the neighbour's weight,
                    // value and stored size.
                    MyApplication.preferences.edit().putInt(MyApplication.SEGMENT1_PROGRESS, value).commit();
                    segment1Value = value;
                    LinearLayout.LayoutParams seg1ParamsLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    seg1ParamsLayout.weight = segment1Value;
                    segment1Picker.setLayoutParams(seg1ParamsLayout);
                Log.e("powercal", "idToSkip == R.id.imgSeg1");
                LinearLayout.LayoutParams seg2ParamsLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                seg2ParamsLayout.weight = segment2Value;
                segment2Picker.setLayoutParams(seg2ParamsLayout);
                segment2Picker.setValue(segment2Value);
                MyApplication.preferences.edit().putInt(MyApplication.SEGMENT2_PROGRESS, segment2Value).commit();

                Log.e("powercal", "seg2Max-seg1Max" + (segment2Value - segment1Value));
            }
        });

        // Same rule for the pair of segments 2 and 3: their sum stays fixed, e.g. sizes 25 and 25
        // with segment 2 moved to 30 leave segment 3 at 20, and a move that would push segment 3
        // below 5 is refused.
        segment2Picker.setListener(new OnNumberChangeListener() {
            @Override
            public void onNumberChanged(int value) {
                if(value == segment2Value)
                    return;
                else if(value > segment2Value)
                {
                    int difference = value - segment2Value;
                    int seg3NewProgress = segment3Value - difference;
                    if(seg3NewProgress >= 5)
                        segment3Value = seg3NewProgress;
                    else
                    {
                        // Restores the old value on the picker so the view matches the unchanged
                        // field.
                        segment2Picker.setValue(segment2Value);
                        return;
                    }
                }
                else
                {
                    int difference = segment2Value - value;
                    int seg3NewProgress = segment3Value + difference;
                    if(seg3NewProgress >= 5)
                        segment3Value = seg3NewProgress;
                    else
                        return;
                }

                Log.e("powercal", "value: " + value + "isUserAction: " + userAction);

                userAction = true;

                // Stores this segment's new size and weight, then applies segment 3's already
                // updated size to its view and preferences.
                MyApplication.preferences.edit().putInt(MyApplication.SEGMENT2_PROGRESS, value).commit();
                segment2Value = value;
                LinearLayout.LayoutParams seg2ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                seg2ParamsLayout.weight = segment2Value;
                segment2Picker.setLayoutParams(seg2ParamsLayout);
                Log.e("powercal", "idToSkip == R.id.imgSeg1");
                LinearLayout.LayoutParams seg3ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                seg3ParamsLayout.weight = segment3Value;
                segment3Picker.setLayoutParams(seg3ParamsLayout);
                segment3Picker.setValue(segment3Value);
                MyApplication.preferences.edit().putInt(MyApplication.SEGMENT3_PROGRESS, segment3Value).commit();
            }
        });

        // Same rule for the pair of segments 3 and 4: e.g. sizes 30 and 10 with segment 3 moved to
        // 36 would leave segment 4 at 4, below 5, so the picker is set back to 30.
        segment3Picker.setListener(new OnNumberChangeListener() {
            @Override
            public void onNumberChanged(int value) {
                if(value == segment3Value)
                    return;

                else if(value > segment3Value)
                {
                    int difference = value - segment3Value;
                    int seg4NewProgress = segment4Value - difference;
                    if(seg4NewProgress >= 5)
                        segment4Value = seg4NewProgress;
                    else
                    {
                        segment3Picker.setValue(segment3Value);
                        return;
                    }
                }
                else
                {
                    int difference = segment3Value - value;
                    int seg4NewProgress = segment4Value + difference;
                    if(seg4NewProgress >= 5)
                        segment4Value = seg4NewProgress;
                    else
                        return;
                }

                Log.e("powercal", "value: " + value + "isUserAction: " + userAction);

                userAction = true;

                // Stores and applies this segment's size, then segment 4's, which the branch above
                // already changed.
                MyApplication.preferences.edit().putInt(MyApplication.SEGMENT3_PROGRESS, value).commit();
                segment3Value = value;
                LinearLayout.LayoutParams seg3ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                seg3ParamsLayout.weight = segment3Value;
                segment3Picker.setLayoutParams(seg3ParamsLayout);
                Log.e("powercal", "idToSkip == R.id.imgSeg1");
                LinearLayout.LayoutParams seg4ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                seg4ParamsLayout.weight = segment4Value;
                segment4Picker.setLayoutParams(seg4ParamsLayout);
                segment4Picker.setValue(segment4Value);
                MyApplication.preferences.edit().putInt(MyApplication.SEGMENT4_PROGRESS, segment4Value).commit();
            }
        });

        // Same rule for the pair of segments 4 and 5, whose sum stays fixed; segment 5's listener
        // below works on the same pair from the other side.
        segment4Picker.setListener(new OnNumberChangeListener() {
            @Override
            public void onNumberChanged(int value) {
                if(value == segment4Value)
                    return;
                else if(value > segment4Value)
                {
                    int difference = value - segment4Value;
                    int seg5NewProgress = segment5Value - difference;
                    if(seg5NewProgress >= 5)
                        segment5Value = seg5NewProgress;
                    else
                    {
                        segment4Picker.setValue(segment4Value);
                        return;
                    }
                }
                else
                {
                    int difference = segment4Value - value;
                    int seg5NewProgress = segment5Value + difference;
                    if(seg5NewProgress >= 5)
                        segment5Value = seg5NewProgress;
                    else
                        return;
                }

                Log.e("powercal", "value: " + value + "isUserAction: " + userAction);

                userAction = true;

                // Stores and applies segment 4's size, then segment 5's updated size.
                MyApplication.preferences.edit().putInt(MyApplication.SEGMENT4_PROGRESS, value).commit();
                segment4Value = value;
                LinearLayout.LayoutParams seg4ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                seg4ParamsLayout.weight = segment4Value;
                segment4Picker.setLayoutParams(seg4ParamsLayout);
                Log.e("powercal", "idToSkip == R.id.imgSeg1");
                LinearLayout.LayoutParams seg5ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                seg5ParamsLayout.weight = segment5Value;
                segment5Picker.setLayoutParams(seg5ParamsLayout);
                segment5Picker.setValue(segment5Value);
                MyApplication.preferences.edit().putInt(MyApplication.SEGMENT5_PROGRESS, segment5Value).commit();
            }
        });

        // The last segment has no next one, so it trades with segment 4 instead; the signs in the
        // differences are reversed from the other listeners, but the effect is the same, the sum
        // of segments 4 and 5 stays fixed.
        segment5Picker.setListener(new OnNumberChangeListener() {
            @Override
            public void onNumberChanged(int value) {
                if(value == segment5Value)
                    return;

                else if(value < segment5Value)
                {
                    // Here value is below the old size, so difference is negative and subtracting
                    // it enlarges segment 4, e.g. 30 to 25 gives -5 and segment 4 goes from 20 to
                    // 25.
                    int difference = value - segment5Value;
                    int seg4NewProgress = segment4Value - difference;
                    if(seg4NewProgress >= 5)
                        segment4Value = seg4NewProgress;
                    else
                        return;
                }
                else
                {
                    // Growing segment 5 makes difference negative, so adding it shrinks segment 4:
                    // with segment 5 at 25 and segment 4 at 20, moving to 40 leaves segment 4 at
                    // 5, which is allowed, while 41 would leave 4 and sets the picker back.
                    int difference = segment5Value - value;
                    int seg4NewProgress = segment4Value + difference;
                    if(seg4NewProgress >= 5)
                        segment4Value = seg4NewProgress;
                    else
                    {
                        segment5Picker.setValue(segment5Value);
                        return;
                    }
                }

                // Stores and applies segment 5's new size, then the updated size of segment 4.
                MyApplication.preferences.edit().putInt(MyApplication.SEGMENT5_PROGRESS, value).commit();
                segment5Value = value;
                LinearLayout.LayoutParams seg5ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                seg5ParamsLayout.weight = segment5Value;
                segment5Picker.setLayoutParams(seg5ParamsLayout);
                Log.e("powercal", "idToSkip == R.id.imgSeg1");
                LinearLayout.LayoutParams seg4ParamsLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                seg4ParamsLayout.weight = segment4Value;
                segment4Picker.setLayoutParams(seg4ParamsLayout);
                segment4Picker.setValue(segment4Value);
                MyApplication.preferences.edit().putInt(MyApplication.SEGMENT4_PROGRESS, segment4Value).commit();
            }
        });

        // Done and Reset are handled in onClick.
        doneButton = (Button)findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);
        resetButton = (Button)findViewById(R.id.btnReset);
        resetButton.setOnClickListener(this);

        // nextInt(9) yields 0 to 8, so three of the nine values, about one creation in three, call
        // ActivityHelper.initialize with a preferences editor.
        Random rand = new Random();
        int randomInt = rand.nextInt(9);

        if(randomInt == 3||randomInt == 5||randomInt == 8)
            ActivityHelper.initialize(this, MyApplication.preferences.edit());
    }
}
