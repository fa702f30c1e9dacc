/*
 * Checks the drawables that SegmentLoader builds for a level by drawing each one on a 1000 by 10
 * pixel shadow canvas and reading back the rectangles it painted. The segments helper turns each
 * rectangle into its width as a percentage and its paint colour, so the expected arrays compare
 * shares of the bar directly. Default colours come from resources, and one test overrides segment
 * 1 through the shared preferences.
 */
package com.draritro.powerbar;

import static com.draritro.powerbar.PowerBarHost.app;
import static com.draritro.powerbar.PowerBarHost.draw;
import static org.junit.Assert.assertArrayEquals;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class SegmentLoaderTest {

    /**
     * Fetched once per test instance; used both to build the drawables and to look up the expected
     * default colours.
     */
    private final Resources res = app().getResources();

    /**
     * Each drawn segment as {percent of a 1000 px bar, colour}.
     */
    private int[][] segments(Drawable drawable) {
        ShadowCanvas canvas = draw(drawable, 1000, 10);
        int[][] drawn = new int[canvas.getRectPaintHistoryCount()][];
        for (int i = 0; i < drawn.length; i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = canvas.getDrawnRect(i);
            // The cast applies to the width before the division, so 1000 px maps to 100 and
            // fractions are truncated: a 275 px rectangle yields 27.
            drawn[i] = new int[]{(int) (rect.right - rect.left) / 10, rect.paint.getColor()};
        }
        return drawn;
    }

    private int color(int id) {
        return res.getColor(id);
    }

    @Test
    public void percentagesAreSharesOfTheLevelTrimmedWhereTheLevelIsReached() {
        int seg1 = color(R.color.colorSeg1Default), seg2 = color(R.color.colorSeg2Default),
                seg3 = color(R.color.colorSeg3Default), seg4 = color(R.color.colorSeg4Default),
                seg5 = color(R.color.colorSeg5Default);
        // At level 50 the default ends 10, 20 and 50 give 10/50, 10/50 and 30/50 of the bar;
        // segments beyond the level are not drawn.
        assertArrayEquals(new int[][]{{20, seg1}, {20, seg2}, {60, seg3}},
                segments(SegmentLoader.loadSegmentPercentages(res, 50)));
        // Integer division leaves the end of the bar uncovered: 27 + 27 + 45 = 99.
        assertArrayEquals(new int[][]{{27, seg1}, {27, seg2}, {45, seg3}},
                segments(SegmentLoader.loadSegmentPercentages(res, 37)));
        // At full level the five default segments end at 10, 20, 50, 80 and 100.
        assertArrayEquals(new int[][]{{10, seg1}, {10, seg2}, {30, seg3}, {30, seg4}, {20, seg5}},
                segments(SegmentLoader.loadSegmentPercentages(res, 100)));

        // commit writes synchronously, so the loader sees the new values; segment 1 now ends at
        // 60, past level 50, so it alone fills the bar.
        MyApplication.preferences.edit().putInt("segment1Progress", 60).putInt("segment1Color", 0xFF123456).commit();
        assertArrayEquals(new int[][]{{100, 0xFF123456}}, segments(SegmentLoader.loadSegmentPercentages(res, 50)));
    }

    @Test
    public void fullBarTakesTheColourOfTheSegmentTheLevelIsIn() {
        // Level 5 lies below the first end at 10.
        assertArrayEquals(new int[][]{{100, color(R.color.colorSeg1Default)}},
                segments(SegmentLoader.loadClippedSegments(res, 5)));
        // On a boundary the bar keeps the colour of the segment that the level ends.
        assertArrayEquals(new int[][]{{100, color(R.color.colorSeg2Default)}},
                segments(SegmentLoader.loadClippedSegments(res, 20)));
        // One past the end at 20 moves the level into segment 3.
        assertArrayEquals(new int[][]{{100, color(R.color.colorSeg3Default)}},
                segments(SegmentLoader.loadClippedSegments(res, 21)));
        assertArrayEquals(new int[][]{{100, color(R.color.colorSeg5Default)}},
                segments(SegmentLoader.loadClippedSegments(res, 100)));
    }
}
