package com.draritro.powerbar.widgets.numpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Shows its value as a number on its background colour. A vertical drag steps the value by the
 * step size for every DRAG_STEP_DP dragged, up to raise it and down to lower it, within min..max,
 * and reports each change to the listener. A tap without a drag is a click.
 */
public class ScrollableNumberPicker extends TextView {
    private static final float DRAG_STEP_DP = 8;

    private int minValue = 0;
    private int maxValue = 100;
    private int stepSize = 1;
    private int value;
    private OnNumberChangeListener listener;
    private float dragStepPx;
    private float lastStepY;
    private boolean dragged;

    public ScrollableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        dragStepPx = DRAG_STEP_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    public void setListener(OnNumberChangeListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        this.value = value;
        setText(String.valueOf(value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastStepY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((lastStepY - event.getY()) / dragStepPx);
                if (steps != 0) {
                    dragged = true;
                    lastStepY -= steps * dragStepPx;
                    int newValue = Math.max(minValue, Math.min(maxValue, value + steps * stepSize));
                    if (newValue != value) {
                        setValue(newValue);
                        if (listener != null) listener.onNumberChanged(newValue);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
