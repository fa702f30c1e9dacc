/*
 * Maps the view's width onto hue degrees 0 to 360 at full saturation and value. onSizeChanged
 * builds the hue gradient, onDraw draws it with a thumb box, and onTouchEvent turns the touch x
 * into a position, redraws, and reports the position with its colour. setColor moves the thumb
 * without reporting.
 */
package com.draritro.powerbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider over the spectrum of hues. Moving the thumb reports the opaque colour under it;
 * setColor puts the thumb on a colour's hue.
 */
public class ColorSeekBar extends View {

    public interface ColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }

    /**
     * Positions run over the hue circle in degrees.
     */
    private static final int MAX_POSITION = 360;
    /**
     * No alpha is chosen on this bar, so each report passes this full-alpha position.
     */
    private static final int OPAQUE_ALPHA_POSITION = 255;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorChangeListener colorChangeListener;
    private int colorBarPosition = 0;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(4);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the hue is kept: grey or a dark red both put the thumb at 0, where pure red is.
        colorBarPosition = Math.round(hsv[0]);
        invalidate();
    }

    private static int colorAt(int position) {
        // 360 wraps to 0, so both ends of the bar give red.
        return Color.HSVToColor(new float[]{position % MAX_POSITION, 1f, 1f});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Stops at 0, 60, 120 and on to 360 degrees, spaced evenly across the width.
            hues[i] = colorAt(i * MAX_POSITION / (hues.length - 1));
        }
        barPaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
        float x = (float) getWidth() * colorBarPosition / MAX_POSITION;
        canvas.drawRect(x - 4, 2, x + 4, getHeight() - 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout there is no width to divide by, so the event is left unhandled.
        if (getWidth() == 0) return false;
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        // On a 300px bar a touch at x = 200 gives round(200 * 360 / 300) = 240, pure blue.
        // Returning true keeps the move and up events coming to this view.
        colorBarPosition = Math.round(x * MAX_POSITION / getWidth());
        invalidate();
        if (colorChangeListener != null) {
            colorChangeListener.onColorChanged(colorBarPosition, OPAQUE_ALPHA_POSITION, colorAt(colorBarPosition));
        }
        return true;
    }
}
