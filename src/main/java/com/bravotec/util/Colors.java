package com.bravotec.util;

import android.graphics.Color;

public class Colors {

    /**
     * The opaque colours of an evenly spaced RGB grid: reds x greens x blues colours, each channel
     * running from 0 to 255 in that many steps (red slowest, blue fastest). A count of 1 gives 0.
     */
    public static int[] getEvenColors(int reds, int greens, int blues) {
        int[] colors = new int[reds * greens * blues];
        int k = 0;
        for (int r = 0; r < reds; r++)
            for (int g = 0; g < greens; g++)
                for (int b = 0; b < blues; b++)
                    colors[k++] = Color.rgb(level(r, reds), level(g, greens), level(b, blues));
        return colors;
    }

    private static int level(int i, int count) {
        return count <= 1 ? 0 : i * 255 / (count - 1);
    }
}
