package com.draritro.powerbar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Draws the segments side by side from the left edge of its bounds, each one full height and
 * progress percent of the bounds' width. Segments adding up to under 100 leave the rest uncovered.
 */
public class BatteryDrawable extends Drawable {
    private final ArrayList<Segment> segments;
    private final Paint paint = new Paint();
    private int alpha = 255;

    public BatteryDrawable(ArrayList<Segment> segments) {
        this.segments = segments;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int left = bounds.left;
        for (Segment segment : segments) {
            int right = left + bounds.width() * segment.progress / 100;
            paint.setColor(segment.color);
            paint.setAlpha(Color.alpha(segment.color) * alpha / 255);
            canvas.drawRect(left, bounds.top, right, bounds.bottom, paint);
            left = right;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
