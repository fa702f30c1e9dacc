/*
 * Builds BatteryDrawable objects from five ordered segments. Each segment has a progress size and
 * a colour read from MyApplication.preferences, falling back to the static default sizes here and
 * to colour resources fetched through res. loadSegments passes the stored sizes through unchanged.
 * loadSegmentPercentages rescales them to percentages of maxProgress and drops everything after
 * the point where their running total reaches it. loadClippedSegments reduces them to one full
 * segment coloured by where maxProgress falls. Every call rereads the preferences, so nothing is
 * kept between calls besides these static defaults.
 */
package com.draritro.powerbar;

import android.content.res.Resources;

import java.util.ArrayList;

public class SegmentLoader {
    //<editor-fold desc="Default Values">
    public static int defaultSegment1Progress = 10;
    /**
     * Together with the line above, these fallback sizes add up to 100. They are public, static
     * and not final, so changing one changes the fallback for every later call of all three
     * loaders.
     */
    public static int defaultSegment2Progress = 10;
    public static int defaultSegment3Progress = 30;
    public static int defaultSegment4Progress = 30;
    public static int defaultSegment5Progress = 20;
//</editor-fold>

    public static BatteryDrawable loadSegments(Resources res){
        // Returns all five segments in order with their stored sizes unscaled, so the defaults
        // give progress values of 10, 10, 30, 30 and 20.
        int segment1Progress, segment2Progress, segment3Progress, segment4Progress, segment5Progress;

        // Progress keys come from MyApplication constants, while the colour keys below are literal
        // strings. A stored value is only picked up if it was saved under exactly the same key.
        segment1Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT1_PROGRESS, defaultSegment1Progress);
        segment2Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT2_PROGRESS, defaultSegment2Progress);
        segment3Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT3_PROGRESS, defaultSegment3Progress);
        segment4Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT4_PROGRESS, defaultSegment4Progress);
        segment5Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT5_PROGRESS, defaultSegment5Progress);

        // Segments are appended in order 1 to 5, the same order that the running totals in the
        // other two methods follow.
        ArrayList<Segment> segments = new ArrayList<>();

        Segment segment1 = new Segment();

        segment1.progress = segment1Progress;
        segment1.color = MyApplication.preferences.getInt("segment1Color",
                res.getColor(R.color.colorSeg1Default));
        segments.add(segment1);

        Segment segment2 = new Segment();
        segment2.progress = segment2Progress;
        segment2.color = MyApplication.preferences.getInt("segment2Color",
                res.getColor(R.color.colorSeg2Default));
        segments.add(segment2);

        Segment segment3 = new Segment();
        segment3.progress = segment3Progress;
        segment3.color = MyApplication.preferences.getInt("segment3Color",
                res.getColor(R.color.colorSeg3Default));
        segments.add(segment3);

        Segment segment4 = new Segment();
        segment4.progress = segment4Progress;
        segment4.color = MyApplication.preferences.getInt("segment4Color",
                res.getColor(R.color.colorSeg4Default));
        segments.add(segment4);

        Segment segment5 = new Segment();
        segment5.progress = segment5Progress;
        segment5.color = MyApplication.preferences.getInt("segment5Color",
                res.getColor(R.color.colorSeg5Default));
        segments.add(segment5);

        return new BatteryDrawable(segments);
    }

    /**
     * Converts each size to a whole percentage of maxProgress. The segment whose running total
     * reaches maxProgress is trimmed to the remainder, and every segment after it is left out.
     * With the defaults and maxProgress 50, segments 1 and 2 give 20 each. The total 20 + 30 then
     * reaches 50, so segment 3 is trimmed to 50 - 20 = 30, which gives 60, and segments 4 and 5
     * are omitted.
     */
    public static BatteryDrawable loadSegmentPercentages(Resources res, int maxProgress){
        int segment1Progress, segment2Progress, segment3Progress, segment4Progress, segment5Progress;

        segment1Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT1_PROGRESS, defaultSegment1Progress);
        segment2Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT2_PROGRESS, defaultSegment2Progress);
        segment3Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT3_PROGRESS, defaultSegment3Progress);
        segment4Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT4_PROGRESS, defaultSegment4Progress);
        segment5Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT5_PROGRESS, defaultSegment5Progress);

        ArrayList<Segment> segments = new ArrayList<>();
        Segment segment1, segment2, segment3, segment4, segment5;
        int trimmedProgress;

        segment1 = new Segment();
        // An oversized first segment fills 100%.
        if (segment1Progress >= maxProgress)
            trimmedProgress = maxProgress;
        else
            trimmedProgress = segment1Progress;
        // Integer division truncates, so the percentages can sum to slightly under 100. With the
        // defaults and maxProgress 30, all three segments get 10 * 100 / 30 = 33, a total of 99.
        segment1.progress = trimmedProgress * 100 / maxProgress;

        segment1.color = MyApplication.preferences.getInt("segment1Color",
                res.getColor(R.color.colorSeg1Default));
        segments.add(segment1);

        // Stops when the first segment alone covers maxProgress. This repeats the comparison above
        // on the untrimmed size.
        if (segment1Progress >= maxProgress)
            return new BatteryDrawable(segments);

        // Running total through segment 2. Subtracting segment2Progress back out gives the total
        // before this segment, so the trimmed size is what is still left of maxProgress. With the
        // defaults and maxProgress 15, the total is 20, so the trimmed size is 15 - 10 = 5, which
        // becomes 33 percent.
        int additionTillSegment2 = segment1Progress + segment2Progress;
        if (additionTillSegment2 >= maxProgress)
            trimmedProgress = maxProgress - (additionTillSegment2 - segment2Progress);
        else
            trimmedProgress = segment2Progress;

        segment2 = new Segment();
        segment2.progress = (trimmedProgress) * 100 / maxProgress;
        segment2.color = MyApplication.preferences.getInt("segment2Color",
                res.getColor(R.color.colorSeg2Default));
        segments.add(segment2);

        if (additionTillSegment2 >= maxProgress)
            return new BatteryDrawable(segments);

        // Segments 3 to 5 repeat the same pattern, each extending the running total of the one
        // before it.
        int additionTillSegment3 = additionTillSegment2 + segment3Progress;
        if (additionTillSegment3 >= maxProgress)
            trimmedProgress = maxProgress - (additionTillSegment3 - segment3Progress);
        else
            trimmedProgress = segment3Progress;

        segment3 = new Segment();
        segment3.progress = (trimmedProgress) * 100 / maxProgress;
        segment3.color = MyApplication.preferences.getInt("segment3Color",
                res.getColor(R.color.colorSeg3Default));
        segments.add(segment3);

        if (additionTillSegment3 >= maxProgress)
            return new BatteryDrawable(segments);

        int additionTillSegment4 = additionTillSegment3 + segment4Progress;
        if (additionTillSegment4 >= maxProgress)
            trimmedProgress = maxProgress - (additionTillSegment4 - segment4Progress);
        else
            trimmedProgress = segment4Progress;

        segment4 = new Segment();
        segment4.progress = (trimmedProgress) * 100 / maxProgress;
        segment4.color = MyApplication.preferences.getInt("segment4Color",
                res.getColor(R.color.colorSeg4Default));
        segments.add(segment4);

        if (additionTillSegment4 >= maxProgress)
            return new BatteryDrawable(segments);

        int additionTillSegment5 = additionTillSegment4 + segment5Progress;
        // If even the total of all five stays below maxProgress, every segment keeps its untrimmed
        // size and the percentages add up to less than 100. For example, maxProgress 200 with the
        // defaults gives 5, 5, 15, 15 and 10.
        if (additionTillSegment5 >= maxProgress)
            trimmedProgress = maxProgress - (additionTillSegment5 - segment5Progress);
        else
            trimmedProgress = segment5Progress;
        segment5 = new Segment();
        segment5.progress = (trimmedProgress) * 100 / maxProgress;
        segment5.color = MyApplication.preferences.getInt("segment5Color",
                res.getColor(R.color.colorSeg5Default));
        segments.add(segment5);

        // Reached only when the total before segment 5 stayed below maxProgress, so the list holds
        // all five segments.
        return new BatteryDrawable(segments);
    }

    /**
     * Returns at most one segment at 100%, coloured like the segment whose range contains
     * maxProgress. A maxProgress exactly on a boundary keeps the colour of the segment it ends, as
     * loadSegmentPercentages does. With the defaults and maxProgress 20 the running totals are 10,
     * 20, and segment 2's colour is used.
     */
    public static BatteryDrawable loadClippedSegments(Resources res, int maxProgress){
        int segment1Progress, segment2Progress, segment3Progress, segment4Progress, segment5Progress;

        segment1Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT1_PROGRESS, defaultSegment1Progress);
        segment2Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT2_PROGRESS, defaultSegment2Progress);
        segment3Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT3_PROGRESS, defaultSegment3Progress);
        segment4Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT4_PROGRESS, defaultSegment4Progress);
        segment5Progress = MyApplication.preferences.getInt(MyApplication.SEGMENT5_PROGRESS, defaultSegment5Progress);

        ArrayList<Segment> segments = new ArrayList<>();

        // A single Segment object with progress 100 is prepared up front. It gets a colour and is
        // added only at the first running total that reaches maxProgress.
        Segment segment = new Segment();
        segment.progress = 100;

        int addProgress = 0;
        boolean isCompleteSegmentAdded = false;

        // Adds a single full segment coloured like the segment in which maxProgress falls
        for (int i = 1; i < 6; i++) {
            // Each case adds its own segment's size before testing, so addProgress is the running
            // total through segment i. With the defaults and maxProgress 45, the totals 10, 20 and
            // 50 first reach 45 at case 3, so segment 3's colour is used.
            switch (i) {
                case 1:
                    addProgress += segment1Progress;
                    // A maxProgress of 0 or less is met here whenever segment1Progress is at least
                    // that value, which gives segment 1's colour.
                    if (addProgress >= maxProgress) {
                        segment.color = MyApplication.preferences.getInt("segment1Color",
                                res.getColor(R.color.colorSeg1Default));
                        segments.add(segment);
                        isCompleteSegmentAdded = true;
                    }
                    break;
                case 2:
                    addProgress += segment2Progress;
                    if (addProgress >= maxProgress) {
                        segment.color = MyApplication.preferences.getInt("segment2Color",
                                res.getColor(R.color.colorSeg2Default));
                        segments.add(segment);
                        isCompleteSegmentAdded = true;
                    }
                    break;
                case 3:
                    addProgress += segment3Progress;
                    if (addProgress >= maxProgress) {
                        segment.color = MyApplication.preferences.getInt("segment3Color",
                                res.getColor(R.color.colorSeg3Default));
                        segments.add(segment);
                        isCompleteSegmentAdded = true;
                    }
                    break;
                case 4:
                    addProgress += segment4Progress;
                    if (addProgress >= maxProgress) {
                        segment.color = MyApplication.preferences.getInt("segment4Color",
                                res.getColor(R.color.colorSeg4Default));
                        segments.add(segment);
                        isCompleteSegmentAdded = true;
                    }
                    break;
                case 5:
                    addProgress += segment5Progress;
                    if (addProgress >= maxProgress) {
                        segment.color = MyApplication.preferences.getInt("segment5Color",
                                res.getColor(R.color.colorSeg5Default));
                        segments.add(segment);
                        isCompleteSegmentAdded = true;
                    }
                    break;
            }
            // The flag ends the loop after the first match. Without it, later cases with
            // non-negative sizes would also pass the >= test, overwrite the colour and add the
            // same object to the list again.
            if (isCompleteSegmentAdded)
                break;
        }
        // The list is empty when maxProgress is above the sum of all five progress values.
        return new BatteryDrawable(segments);
    }
}
