/*
 * Named easing curves, each a cubic Bezier from (0, 0) to (1, 1) set by its two inner control
 * points. The constructor turns those points into a JavaFX SplineInterpolator, read through the
 * Lombok-generated getters. buildBezierPoint samples the same curve itself with De Casteljau at
 * precision + 1 evenly spaced parameter values, optionally scaling them. buildBezierPointValue
 * reuses those samples and keeps only their y coordinates.
 */
package com.quameria.fx.bean;

import com.sun.scenario.animation.SplineInterpolator;

import lombok.Getter;

/**
 * 插值器
 */
@Getter
public enum Interpolates {

    EASE(0.25, 0.1, 0.25, 1),
    LINEAR(0, 0, 1, 1),

    EASE_IN(0.42, 0, 1, 1),
    EASE_OUT(0, 0, 0.58, 1),
    EASE_IN_OUT(0.42, 0, 0.58, 1),

    EASE_IN_SINE(0.47, 0, 0.745, 0.715),
    EASE_OUT_SINE(0.39, 0.575, 0.565, 1),
    EASE_IN_OUT_SINE(0.445, 0.05, 0.55, 0.95),
    EASE_IN_QUAD(0.55, 0.085, 0.68, 0.53),
    EASE_OUT_QUAD(0.25,0.46, 0.45, 0.94),
    EASE_IN_OUT_QUAD(0.455, 0.03, 0.515, 0.955),
    EASE_IN_CUBIC(0.55, 0.055, 0.675, 0.19),
    EASE_OUT_CUBIC(0.215, 0.61, 0.355, 1),
    EASE_IN_OUT_CUBIC(0.645, 0.045, 0.355, 1),
    EASE_IN_QUART(0.895, 0.03, 0.685, 0.22),
    EASE_OUT_QUART(0.165, 0.84, 0.44, 1),
    EASE_IN_OUT_QUART(0.77, 0, 0.175, 1),
    EASE_IN_QUINT(0.755, 0.05, 0.855, 0.06),
    EASE_OUT_QUINT(0.23, 1, 0.32, 1),
    EASE_IN_OUT_QUINT(0.86, 0, 0.07, 1),
    EASE_IN_EXPO(0.95, 0.05, 0.795, 0.035),
    EASE_OUT_EXPO(0.19, 1, 0.22, 1),
    EASE_IN_OUT_EXPO(1, 0, 0, 1),
    EASE_IN_CIRC(0.6, 0.04, 0.98, 0.335),
    EASE_OUT_CIRC(0.075, 0.82, 0.165, 1),
    EASE_IN_BACK(0.6, 0.28, 0.735, 0.045);

    /**
     * Inner control points of a cubic Bezier whose end points are always (0, 0) and (1, 1), as set
     * in buildBezierPoint.
     */
    final double x1, y1, x2, y2;
    /**
     * Built once per constant when the enum initializes, from the same four numbers, so the
     * interpolator and the sampled points describe one curve.
     */
    final SplineInterpolator value;

    Interpolates(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        value = new SplineInterpolator(x1, y1, x2, y2);
    }

    public double[][] buildBezierPoint(long precision) {
        return buildBezierPoint(1, precision);
    }

    public double[][] buildBezierPoint(double boost, long precision) {
        // Requires at least four intervals, which gives at least five sampled points.
        if (precision < 4) {
            throw new IllegalArgumentException("precision can not less than 4: " + precision);
        }

        Double[][] cps = new Double[4][2];
        cps[0][0] = cps[0][1] = 0D;
        cps[1][0] = x1;
        cps[1][1] = y1;
        cps[2][0] = x2;
        cps[2][1] = y2;
        cps[3][0] = cps[3][1] = 1D;

        double[][] result = new double[(int) precision + 1][2];

        int n = cps.length - 1;

        for (int l = 0; l <= precision; l++) {
            // The parameter t; with precision 4 the rows hold t = 0, 0.25, 0.5, 0.75 and 1.
            double i = (double) l / precision;
            double[][] p = new double[n + 1][2];
            int j;

            // The control points are copied afresh for each sample because the passes below
            // overwrite p in place.
            for (j = 0; j <= n; j++) {
                p[j][0] = cps[j][0];
                p[j][1] = cps[j][1];
            }

            // De Casteljau
            for (int k = 1; k <= n; k++) {
                // Each pass k blends neighbours and leaves one point fewer; after the third pass
                // p[0] is the curve point. For LINEAR at t = 0.5 the weights 1/8, 3/8, 3/8, 1/8
                // give (0.5, 0.5).
                for (j = 0; j <= n - k; j++) {
                    p[j][0] = (1 - i) * p[j][0] + i * p[j + 1][0];
                    p[j][1] = (1 - i) * p[j][1] + i * p[j + 1][1];
                }
            }

            // Boost scales both coordinates, so with boost 2 the last sample is (2, 2).
            p[0][0] *= boost;
            p[0][1] *= boost;

            result[l][0] = p[0][0];
            result[l][1] = p[0][1];
        }
        return result;
    }

    public double[] buildBezierPointValue(long precision) {
        return buildBezierPointValue(1, precision);
    }

    public double[] buildBezierPointValue(double boost, long precision) {
        double[][] points = buildBezierPoint(boost, precision);
        double[] result = new double[points.length];
        for (int i = 0; i < points.length; i ++) {
            // Only y is kept; the samples are evenly spaced in t, so their x values are in general
            // not evenly spaced.
            result[i] = points[i][1];
        }
        return result;
    }
}
