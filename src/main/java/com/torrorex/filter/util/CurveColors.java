/*
 * Reads the curve editor's colours from resources and builds four BezierCurveView.BezierInfo
 * objects, one each for the combined RGB curve and the red, green and blue curves. All four share
 * the grid colour and screen density, and each gets its own line, second line, normal circle and
 * selected circle colours. The constructor loads colours before building the curves, because the
 * curves receive the values at that moment.
 */
package com.torrorex.filter.util;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.view.curve.BezierCurveView;

public class CurveColors {

    /**
     * Mode codes follow the same order as the four curve fields: RGB, red, green, blue.
     */
    public static final int MODE_RGB = 0;
    public static final int MODE_RED = 1;
    public static final int MODE_GREEN = 2;
    public static final int MODE_BLUE = 3;

    int gridColor;

    int lineColor;
    int selectCircleColor;
    int normalCircleColor;
    int lineColor2;

    int lineColorR;
    int selectCircleColorR;
    int normalCircleColorR;
    int lineColor2R;

    int lineColorG;
    int selectCircleColorG;
    int normalCircleColorG;
    int lineColor2G;

    int lineColorB;
    int selectCircleColorB;
    int normalCircleColorB;
    int lineColor2B;

    public BezierCurveView.BezierInfo curveRgb;
    public BezierCurveView.BezierInfo curveRed;
    public BezierCurveView.BezierInfo curveGreen;
    public BezierCurveView.BezierInfo curveBlue;

    float density;

    public CurveColors(Context context) {
        this.loadColors(context);
        this.initCurves();
    }

    private void initCurves() {
        curveRgb = new BezierCurveView.BezierInfo(gridColor, lineColor, lineColor2, normalCircleColor, selectCircleColor, density);
        curveRed = new BezierCurveView.BezierInfo(gridColor, lineColorR, lineColor2R, normalCircleColorR, selectCircleColorR, density);
        curveGreen = new BezierCurveView.BezierInfo(gridColor, lineColorG, lineColor2G, normalCircleColorG, selectCircleColorG, density);
        curveBlue = new BezierCurveView.BezierInfo(gridColor, lineColorB, lineColor2B, normalCircleColorB, selectCircleColorB, density);
    }

    /**
     * Public and callable again, but the colours reach BezierInfo as int values, so reloading
     * after construction does not change curves already built; the private initCurves is not run
     * again.
     */
    public void loadColors(Context context) {
        gridColor = getColor2(context, R.color.gridColor);
        lineColor = getColor2(context, R.color.lineColor_rgb);
        selectCircleColor = getColor2(context, R.color.selectCircleColor_rgb);
        normalCircleColor = getColor2(context, R.color.normalCircleColor_rgb);
        lineColor2 = getColor2(context, R.color.lineColor2_rgb);

        lineColorR = getColor2(context, R.color.lineColor_r);
        selectCircleColorR = getColor2(context, R.color.selectCircleColor_r);
        normalCircleColorR = getColor2(context, R.color.normalCircleColor_r);
        lineColor2R = getColor2(context, R.color.lineColor2_r);

        lineColorG = getColor2(context, R.color.lineColor_g);
        selectCircleColorG = getColor2(context, R.color.selectCircleColor_g);
        normalCircleColorG = getColor2(context, R.color.normalCircleColor_g);
        lineColor2G = getColor2(context, R.color.lineColor2_g);

        lineColorB = getColor2(context, R.color.lineColor_b);
        selectCircleColorB = getColor2(context, R.color.selectCircleColor_b);
        normalCircleColorB = getColor2(context, R.color.normalCircleColor_b);
        lineColor2B = getColor2(context, R.color.lineColor2_b);

        // Display density, passed to each curve along with the colours.
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Uses the theme-less Resources.getColor(int) lookup.
     */
    private int getColor2(Context context, int id) {
        return context.getResources().getColor(id);
    }
}
