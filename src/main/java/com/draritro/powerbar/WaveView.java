package com.draritro.powerbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two sine waves filling the view from the bottom up to waterLevelRatio of its height: the behind
 * colour, then the front colour shifted by a quarter wave. amplitudeRatio is the wave height as a
 * part of the view's height, and waveShiftRatio the phase as a part of its width. The ratios are
 * driven by ObjectAnimator through their setters.
 */
public class WaveView extends View {

    public enum ShapeType {
        SQUARE
    }

    private static final float FRONT_WAVE_SHIFT = 0.25f;

    private boolean showWave;
    private float waveShiftRatio = 0f;
    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * SQUARE, the only shape, is the view's own rectangle, which onDraw always fills.
     */
    public void setShapeType(ShapeType shapeType) {
        invalidate();
    }

    public void setWaveColors(int behindColor, int frontColor) {
        behindPaint.setColor(behindColor);
        frontPaint.setColor(frontColor);
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showWave || getWidth() == 0) return;
        drawWave(canvas, behindPaint, waveShiftRatio);
        drawWave(canvas, frontPaint, waveShiftRatio + FRONT_WAVE_SHIFT);
    }

    /**
     * Fills the view's rectangle below one sine wave, a whole wave across the width.
     */
    private void drawWave(Canvas canvas, Paint paint, float shift) {
        int width = getWidth();
        int height = getHeight();
        float level = height * (1 - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            double angle = 2 * Math.PI * ((double) x / width + shift);
            path.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
