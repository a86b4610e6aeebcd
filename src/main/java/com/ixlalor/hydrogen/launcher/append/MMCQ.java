package com.ixlalor.hydrogen.launcher.append;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main colours of a picture, by median-cut quantization.
 */
public class MMCQ {

    /**
     * Up to max colours of the bitmap, each {r, g, b}, in the quantizer's palette order. A picture
     * of fewer colours gives just those, the most common first, since the quantizer would repeat
     * them.
     */
    public static List<int[]> compute(Bitmap bitmap, int max) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        int[][] pixels = new int[argb.length][];
        for (int i = 0; i < argb.length; i++) {
            pixels[i] = new int[] {Color.red(argb[i]), Color.green(argb[i]), Color.blue(argb[i])};
            counts.merge(argb[i] | 0xff000000, 1, Integer::sum);
        }
        if (counts.size() >= max) {
            return Arrays.asList(de.androidpit.colorthief.MMCQ.quantize(pixels, max).palette());
        }
        List<Integer> colors = new ArrayList<Integer>(counts.keySet());
        colors.sort((a, b) -> counts.get(b) - counts.get(a));
        List<int[]> palette = new ArrayList<int[]>();
        for (int color : colors) {
            palette.add(new int[] {Color.red(color), Color.green(color), Color.blue(color)});
        }
        return palette;
    }
}
