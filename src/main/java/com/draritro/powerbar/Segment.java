package com.draritro.powerbar;

/**
 * One part of the bar: its share of the bar's width in percent, and its colour.
 */
public class Segment {
    public int progress;
    public int color;
}
