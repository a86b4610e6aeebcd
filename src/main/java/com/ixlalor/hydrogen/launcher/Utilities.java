/*
 * Gives the screen height in pixels and converts between packed colour ints and hue, saturation
 * and lightness floats, each from 0 to 1. rgbToHSL finds hue from whichever channel is largest.
 * hslToRgb computes each channel with hueToRgb, offsetting the hue by a third for red and blue.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.graphics.Color;

public final class Utilities {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Returns {h, s, l}, each 0 to 1. */
    public static float[] rgbToHSL(int color) {
        // Alpha is dropped, so a round trip through hslToRgb always gives an opaque colour.
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2;
        float h = 0;
        float s = 0;
        float d = max - min;
        // Greys have max equal to min; they keep hue and saturation 0, which also avoids dividing
        // by zero.
        if (d != 0) {
            s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
            if (max == r) {
                // The +6 keeps the hue non-negative when blue exceeds green; for magenta, r=1,
                // g=0, b=1: (0-1)/1+6 = 5, and 5/6 ≈ 0.833.
                h = (g - b) / d + (g < b ? 6 : 0);
            } else if (max == g) {
                h = (b - r) / d + 2;
            } else {
                h = (r - g) / d + 4;
            }
            h /= 6;
        }
        return new float[] {h, s, l};
    }

    /** An opaque colour. h wraps around, s and l are clamped to 0 to 1. */
    public static int hslToRgb(float h, float s, float l) {
        // Only the fractional part is kept, so 4/3 and -2/3 both become 1/3.
        h = h - (float) Math.floor(h);
        s = Math.max(0, Math.min(1, s));
        l = Math.max(0, Math.min(1, l));
        // For pure green (h=1/3, s=1, l=0.5), l is not below 0.5, so q = 0.5+1-0.5 = 1 and p = 0,
        // which gives the channels 0, 255, 0.
        float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
        float p = 2 * l - q;
        return Color.rgb(Math.round(hueToRgb(p, q, h + 1f / 3) * 255),
                Math.round(hueToRgb(p, q, h) * 255),
                Math.round(hueToRgb(p, q, h - 1f / 3) * 255));
    }

    private static float hueToRgb(float p, float q, float t) {
        // The ±1/3 channel offsets push t at most a third outside 0 to 1, so a single wrap each
        // way brings it back into range.
        if (t < 0) {
            t += 1;
        }
        if (t > 1) {
            t -= 1;
        }
        if (t < 1f / 6) {
            return p + (q - p) * 6 * t;
        }
        if (t < 1f / 2) {
            return q;
        }
        if (t < 2f / 3) {
            return p + (q - p) * (2f / 3 - t) * 6;
        }
        return p;
    }
}
