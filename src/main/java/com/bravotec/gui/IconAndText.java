/*
 * Builds a horizontal row of an optional 40 dp icon beside a column of a bold label over a smaller
 * extra label, all created in code by init(), which both constructors call. The icon and extra
 * label start as GONE and take no space. setIcon and setExtraLabel make them visible, and these
 * setters never hide them again.
 */
package com.bravotec.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon followed by a bold label and a smaller extra label below it.
 */
public class IconAndText extends LinearLayout {
    protected ImageView icon;
    protected TextView label, extraLabel;

    public IconAndText(Context context) {
        super(context);
        init(context);
    }

    public IconAndText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The same 8 dp value is used for the outer padding and for the gap between icon and text.
        int pad = Math.round(AndroidUtils.dpToPixels(context, 8));
        setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        int size = Math.round(AndroidUtils.dpToPixels(context, 40));
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.setMargins(0, 0, pad, 0);
        addView(icon, iconParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        label = new TextView(context);
        // Keeps the current typeface family and only switches it to bold.
        label.setTypeface(label.getTypeface(), android.graphics.Typeface.BOLD);
        // TextView.setTextSize(float) takes sp units, so 18 and 13 scale with the user's font size
        // setting.
        label.setTextSize(18);
        label.setTextColor(0xff202020);
        extraLabel = new TextView(context);
        extraLabel.setTextSize(13);
        extraLabel.setTextColor(0xff404040);
        extraLabel.setVisibility(GONE);
        texts.addView(label);
        texts.addView(extraLabel);
        // A width of 0 with weight 1 makes the text column take all width left after the icon, so
        // long labels wrap instead of pushing the icon out.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
        icon.setVisibility(VISIBLE);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setExtraLabel(String text) {
        extraLabel.setText(text);
        // Shown only once text is set, so rows without extra text keep a single line.
        extraLabel.setVisibility(VISIBLE);
    }
}
