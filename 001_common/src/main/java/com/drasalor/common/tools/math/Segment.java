/*
 * Maps values to fractions of a range and back; getTransformed chains both steps to move a value
 * between ranges.
 */
package com.drasalor.common.tools.math;

public class Segment {
    private final double min;
    private final double max;
    private final double d; // d = max - min;

    public Segment(double max) {
        this(0, max);
    }

    public Segment(double min, double max) {
        // Reversed bounds are swapped, so d is never negative.
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
        this.d = this.max - this.min;
    }

    public double getRelative(double abs) {
        double rel = (abs - min) / d;
        return rel;
    }

    public double getAbsolute(double rel) {
        double absOff = rel * d;
        // The result is shifted up by 0.5: for [0:10] and rel 0.25 it is 3.0.
        double abs = min + absOff + 0.5;
        return abs;
    }

    public double getTransformed(Segment seg, double segAbs) {
        double rel = seg.getRelative(segAbs);
        double abs = getAbsolute(rel);
        return abs;
    }

    @Override
    public String toString() {
        return "[" + this.min + ":" + this.max + "]";
    }

}
