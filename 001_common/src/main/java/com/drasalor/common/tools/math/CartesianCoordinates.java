/*
 * Converts values on two independent axes between absolute positions and fractions of each axis
 * range, delegating every x call to one Segment and every y call to another. The transform methods
 * read a value in another system's range and return the matching value in this one, carrying the
 * 0.5 offset that Segment.getAbsolute adds.
 */
package com.drasalor.common.tools.math;

public class CartesianCoordinates {
    private final Segment segX;
    private final Segment segY;

    /**
     * Both axes start at zero here.
     */
    public CartesianCoordinates(double maxX, double maxY) {
        this(0, maxX, 0, maxY);
    }

    public CartesianCoordinates(double minX, double maxX, double minY, double maxY) {
        this.segX = new Segment(minX, maxX);
        this.segY = new Segment(minY, maxY);
    }

    public double getRelativeX(double aX) {
        return segX.getRelative(aX);
    }

    public double getRelativeY(double aY) {
        return segY.getRelative(aY);
    }

    public double getAbsoluteX(double rX) {
        return segX.getAbsolute(rX);
    }

    public double getAbsoluteY(double rY) {
        return segY.getAbsolute(rY);
    }

    public double getTransformedX(CartesianCoordinates cc, double ccX) {
        return getTransformedX(cc.segX, ccX);
    }

    public double getTransformedX(Segment seg, double segX) {
        return this.segX.getTransformed(seg, segX);
    }

    public double getTransformedY(CartesianCoordinates cc, double ccY) {
        return getTransformedY(cc.segY, ccY);
    }

    public double getTransformedY(Segment seg, double segY) {
        return this.segY.getTransformed(seg, segY);
    }

    @Override
    public String toString() {
        return "[" + this.segX + "x" + this.segY + "]";
    }

}
