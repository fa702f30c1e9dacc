/*
 * Robolectric tests of the segment editor: its type radios, the five pickers that trade size with
 * a neighbour, the colour dialog a tap opens, the reset and done buttons, and the rate prompt
 * across repeated openings. Each test builds a fresh activity with openEditor and checks stored
 * values through saved and the views themselves.
 */
package com.draritro.powerbar;

import static com.draritro.powerbar.PowerBarHost.idle;
import static com.draritro.powerbar.PowerBarHost.press;
import static com.draritro.powerbar.PowerBarHost.saved;
import static com.draritro.powerbar.PowerBarHost.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draritro.powerbar.widgets.numpicker.ScrollableNumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorSegmentsActivityTest {

    /**
     * Drag distance of one step of a segment picker at the default density.
     */
    private static final float STEP = 8;

    /**
     * setup takes the activity through to resumed before its views are read.
     */
    private static ColorSegmentsActivity openEditor() {
        ColorSegmentsActivity activity = Robolectric.buildActivity(ColorSegmentsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ScrollableNumberPicker picker(ColorSegmentsActivity activity, int id) {
        return (ScrollableNumberPicker) activity.findViewById(id);
    }

    /**
     * Drags a picker up by the given number of steps, or down for a negative number.
     */
    private static void drag(View picker, int steps) {
        // The extra half step keeps the truncating step count off a boundary. For 3 steps the
        // finger ends at 100 - 24 - 4 = 72, a 28px drag, which the picker turns into (int) (28 /
        // 8) = 3. For -2 steps it ends at 120, giving (int) (-20 / 8) = -2.
        swipe(picker, 10, 100, 10, 100 - steps * STEP - STEP / 2 * Integer.signum(steps));
    }

    private static void tap(View view) {
        // A swipe of zero length has no drag, so the picker treats it as a click.
        swipe(view, 10, 10, 10, 10);
    }

    @Test
    public void typeRadiosSaveSegmentedOrFullBar() {
        ColorSegmentsActivity activity = openEditor();
        RadioButton segmented = (RadioButton) activity.findViewById(R.id.radioSegment);
        // Segmented is the type selected when nothing is stored.
        assertTrue(segmented.isChecked());
        activity.findViewById(R.id.radioFullBar).performClick();
        assertEquals(1, saved(MyApplication.SEG_TYPE));
        assertFalse(segmented.isChecked());
        assertEquals(activity.getString(R.string.txt_fullbartype_desc),
                ((TextView) activity.findViewById(R.id.txtTypeDescription)).getText().toString());
        segmented.performClick();
        assertEquals(0, saved(MyApplication.SEG_TYPE));
        assertFalse(((RadioButton) activity.findViewById(R.id.radioFullBar)).isChecked());
    }

    @Test
    public void draggingAPickerMovesValueToOrFromItsNeighbourNeverUnderFive() {
        ColorSegmentsActivity activity = openEditor();
        ScrollableNumberPicker first = picker(activity, R.id.imgSeg1);
        ScrollableNumberPicker second = picker(activity, R.id.imgSeg2);
        drag(first, 3);
        // The two values keep their sum: 10 + 10 becomes 13 + 7, and the picker's layout weight
        // follows its value.
        assertEquals(13, saved(MyApplication.SEGMENT1_PROGRESS));
        assertEquals(7, saved(MyApplication.SEGMENT2_PROGRESS));
        assertEquals("7", second.getText().toString());
        assertEquals(13f, ((LinearLayout.LayoutParams) first.getLayoutParams()).weight, 0f);

        drag(first, 5);
        // Five more steps would leave the second segment at 2, so the move stops at 5 and the
        // first segment gains only 2 of them.
        assertEquals(15, saved(MyApplication.SEGMENT1_PROGRESS));
        assertEquals(5, saved(MyApplication.SEGMENT2_PROGRESS));
        assertEquals("15", first.getText().toString());
        drag(second, -2);
        // Dragging the second segment down would push it under 5, so nothing changes.
        assertEquals("5", second.getText().toString());

        // The last segment trades with the one before it.
        drag(picker(activity, R.id.imgSeg5), -4);
        // Segment 5 gives 4 to segment 4: 20 - 4 = 16 and 30 + 4 = 34.
        assertEquals(16, saved(MyApplication.SEGMENT5_PROGRESS));
        assertEquals(34, saved(MyApplication.SEGMENT4_PROGRESS));
        assertEquals("34", picker(activity, R.id.imgSeg4).getText().toString());
    }

    @Test
    public void tappingASegmentOpensItsColourDialog() {
        ColorSegmentsActivity activity = openEditor();
        ScrollableNumberPicker third = picker(activity, R.id.imgSeg3);
        tap(third);
        // The slider is looked up in the dialog that the tap opened, not in the activity.
        View slider = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.colorSlider);
        // Two thirds of the way along the hues is blue.
        swipe(slider, slider.getWidth() * 2 / 3f, 5, slider.getWidth() * 2 / 3f, 5);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The positive button saves the colour under the segment's key and paints the picker with
        // it.
        assertEquals(Color.BLUE, saved("segment3Color"));
        assertEquals(Color.BLUE, ((ColorDrawable) third.getBackground()).getColor());

        tap(picker(activity, R.id.imgSeg1));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        // In this dialog the neutral button picks white.
        assertEquals(Color.WHITE, saved("segment1Color"));
    }

    @Test
    public void doneClosesAndResetRestoresDefaultSizesAndColours() {
        // Values are seeded before opening so the editor shows them and reset has keys to remove.
        MyApplication.preferences.edit().putInt(MyApplication.SEGMENT1_PROGRESS, 30)
                .putInt(MyApplication.SEGMENT2_PROGRESS, 5).putInt("segment1Color", Color.RED).commit();
        ColorSegmentsActivity activity = openEditor();
        assertEquals("30", picker(activity, R.id.imgSeg1).getText().toString());

        activity.findViewById(R.id.btnReset).performClick();
        // Reset removes the keys rather than writing defaults. The pickers then show the default
        // size and colour, and a click time is recorded.
        assertFalse(MyApplication.preferences.contains(MyApplication.SEGMENT1_PROGRESS));
        assertFalse(MyApplication.preferences.contains("segment1Color"));
        assertEquals("10", picker(activity, R.id.imgSeg1).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorSeg1Default),
                ((ColorDrawable) picker(activity, R.id.imgSeg1).getBackground()).getColor());
        assertTrue(MyApplication.preferences.contains(MyApplication.ACTION_DONE_RESET_CLICKED_TIME));

        activity.findViewById(R.id.btnDone).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptComesOnSomeOpeningsUntilNever() {
        int prompts = 0;
        AlertDialog prompt = null;
        // Dialogs are cleared before each opening, so a latest dialog means this opening prompted.
        for (int opening = 0; opening < 30; opening++) {
            ShadowAlertDialog.reset();
            openEditor();
            if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                prompt = ShadowAlertDialog.getLatestAlertDialog();
                prompts++;
            }
        }
        // Each opening prompts with a chance of one in three: none in 30 has odds of 5 in a million.
        assertTrue(prompts > 0 && prompts < 30);
        // Never on the last prompt seen must keep the prompt away for the next 30 openings.
        press(prompt, AlertDialog.BUTTON_NEGATIVE);
        for (int opening = 0; opening < 30; opening++) {
            ShadowAlertDialog.reset();
            openEditor();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
