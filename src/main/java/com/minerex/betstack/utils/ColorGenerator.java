/*
 * Makes colors that keep the base color's saturation and lightness while stepping its hue evenly
 * around the wheel, one color per getNext() call.
 */
package com.minerex.betstack.utils;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

public class ColorGenerator {
    private int baseColor;
    private int numberOfSteps;
    private float[] baseColorHSL = new float[3];
    private double step;
    private int currentStep;

    public static int getEmptyColor() {
        return Color.argb(128, 242, 242, 242);
    }

    public ColorGenerator(int baseColor, int numberOfSteps) {
        this.baseColor = baseColor;
        this.numberOfSteps = numberOfSteps;
        Init();
    }

    private void Init() {
        // Zero steps is treated as one to avoid dividing by zero below.
        numberOfSteps = (numberOfSteps == 0) ? 1 : numberOfSteps;
        int alpha = Color.alpha(baseColor);
        ColorUtils.RGBToHSL(Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor), baseColorHSL);
        step = 360.0 / numberOfSteps;
    }

    public int getNext() {
        float[] hsl = new float[3];
        // Hue moves by step on each call and wraps at 360, and the int cast drops any fraction; a
        // base hue of 300 with 4 steps gives 300, 30, 120, 210, then 300 again.
        hsl[0] = (int) ((baseColorHSL[0] + step * currentStep++) % 360);
        hsl[1] = baseColorHSL[1];
        hsl[2] = baseColorHSL[2];
        return ColorUtils.HSLToColor(hsl);
    }
}
