package com.ixlalor.hydrogen.launcher.append;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/**
 * The main colours of a picture, by median-cut quantization.
 */
public class MMCQ {

    /** Up to max colours of the bitmap, each {r, g, b}. */
    public static List<int[]> compute(Bitmap bitmap, int max) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int[][] pixels = new int[argb.length][];
        for (int i = 0; i < argb.length; i++) {
            pixels[i] = new int[] {Color.red(argb[i]), Color.green(argb[i]), Color.blue(argb[i])};
        }
        return Arrays.asList(de.androidpit.colorthief.MMCQ.quantize(pixels, max).palette());
    }
}
