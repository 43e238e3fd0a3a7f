package com.bravotec.gui;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Places views in a RelativeLayout.
 */
public class Layouts {
    /**
     * Adds view along the bottom of parent, full width and height pixels tall.
     */
    public static void bottom(RelativeLayout parent, View view, int height) {
        bottom(parent, view, height, 0);
    }

    /**
     * Adds view along the bottom of parent, full width, height pixels tall, marginBottom pixels
     * above the bottom.
     */
    public static void bottom(RelativeLayout parent, View view, int height, int marginBottom) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, 0, marginBottom);
        parent.addView(view, params);
    }

    /**
     * Adds view to parent right above anchor (a child of parent with an id), full width and
     * height pixels tall.
     */
    public static void above(RelativeLayout parent, View anchor, View view, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        if (anchor.getId() == View.NO_ID) anchor.setId(AndroidUtils.getUniqueId());
        params.addRule(RelativeLayout.ABOVE, anchor.getId());
        parent.addView(view, params);
    }
}
