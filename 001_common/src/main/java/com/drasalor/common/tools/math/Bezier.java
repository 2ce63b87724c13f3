package com.drasalor.common.tools.math;

import java.awt.Point;

/**
 * creates Bezier curves with weighted Bezier coefficients
 */
public class Bezier {
    private double[] _w0 = null;
    private double[] _w1 = null;


    public Bezier() {
    }

    /**
     * createPolygon
     *
     * @param anchor1  Point
     * @param control1 Point
     * @param control2 Point
     * @param anchor2  Point
     * @param points   int
     * @return Point[]
     */
    public Point[] createPolygon(Point anchor1, Point control1, Point control2, Point anchor2, int points) {
        // Samples points positions at evenly spaced parameters from 0 to 1; the first is anchor1
        // and the last anchor2.
        Point[] poly = new Point[points];

        // array initialization (weighted Bezier coefficients)
        if ((_w0 == null) || (_w1 == null) || (_w0.length != points) || (_w1.length != points)) {
            // Rebuilt only when the point count changes: _w0 = (1-t)^3, _w1 = 3t(1-t)^2.
            _w0 = new double[points];
            _w1 = new double[points];
            for (int t = 0; t < points; t++) {
                double fT = (double) t / (double) (points - 1);
                double fW = 1.0 - fT;
                double fWQ = fW * fW;
                _w0[t] = fW * fWQ;
                _w1[t] = 3.0 * fT * fWQ;
            }
        }

        // vector calculation
        for (int t = 0; t < points; t++) {
            // Index points-1-t has parameter 1-t, so the mirrored entries give t^3 and 3t^2(1-t).
            // With 5 points, t=1 (0.25) gives _w0 = _w1 = 0.421875.
            int x = (int) Math.round(_w0[t] * anchor1.x + _w1[t] * control1.x +
                    _w1[points - 1 - t] * control2.x + _w0[points - 1 - t] * anchor2.x);
            int y = (int) Math.round(_w0[t] * anchor1.y + _w1[t] * control1.y +
                    _w1[points - 1 - t] * control2.y + _w0[points - 1 - t] * anchor2.y);
            poly[t] = new Point(x, y);
        }

        return poly;
    }

}
