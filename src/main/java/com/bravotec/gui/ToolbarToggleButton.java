/*
 * A ToggleButton drawn entirely by its own onDraw: a translucent fill while checked, then the
 * label near the bottom, the centred image, and a dot for the pro restriction. Every constructor
 * calls init, which blanks the button texts, sets a 56 dp square size and installs a
 * checked-change listener that calls runActionsAndExtras. That method runs the main ToggleAction,
 * then the named extras in insertion order, then redraws. A disabled button draws its label in
 * disabledTextColor and its image at low alpha.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.LinkedHashMap;

/**
 * Toggle button of a Toolbar: a centered image, an optional label near the bottom, an optional pro
 * badge, and a highlight while checked. Its ToggleAction (and the extra actions set by name) run
 * each time the checked state changes.
 */
public class ToolbarToggleButton extends ToggleButton {
    protected Paint paint;
    protected Bitmap image;
    protected String label;
    protected int textColor = 0xff000000;
    protected int disabledTextColor = 0xff888888;
    protected int checkedColor = 0x40000000;
    protected boolean showPro = false;
    protected ToggleAction toggleAction;
    /**
     * A LinkedHashMap keeps extras in the order their names were first put; putting an existing
     * name again keeps its place.
     */
    protected LinkedHashMap<String, ToggleAction> extraToggleActions = new LinkedHashMap<String, ToggleAction>();

    public ToolbarToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ToolbarToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToolbarToggleButton(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        paint = new Paint();
        setTextOn("");
        setTextOff("");
        setText("");
        setBackgroundColor(Color.TRANSPARENT);
        int size = Math.round(AndroidUtils.dpToPixels(context, 56));
        // A fixed 56 dp square once the button sits in a LinearLayout.
        setLayoutParams(new LinearLayout.LayoutParams(size, size));
        // A ViewManager replaces this listener with its own, which then calls
        // runActionsAndExtras itself.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                runActionsAndExtras(buttonView, isChecked);
            }
        });
    }

    public void setToggleAction(ToggleAction toggleAction) {
        this.toggleAction = toggleAction;
    }

    public ToggleAction getToggleAction() {
        return toggleAction;
    }

    /**
     * Sets (or with null removes) an extra action run after the main one.
     */
    public void setExtraToggleAction(String name, ToggleAction action) {
        // Putting under a name that is already present replaces that action.
        if (action == null)
            extraToggleActions.remove(name);
        else
            extraToggleActions.put(name, action);
    }

    public void runActionsAndExtras(android.view.View view, boolean checked) {
        if (toggleAction != null)
            toggleAction.run(view, checked);
        // Loops over a copy of the values, so an action that adds or removes extras while it runs
        // doesn't disturb the iteration.
        for (ToggleAction extra : extraToggleActions.values().toArray(new ToggleAction[0]))
            extra.run(view, checked);
        // The redraw makes the checked fill follow the new state.
        postInvalidate();
    }

    public void setShowProRestriction(boolean showProRestriction) {
        showPro = showProRestriction;
        postInvalidate();
    }

    public boolean isPro() {
        // This reflects only the flag set by setShowProRestriction.
        return showPro;
    }

    public void setImageResource(int imageResId) {
        image = BitmapFactory.decodeResource(getContext().getResources(), imageResId);
        postInvalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String text) {
        label = text;
        postInvalidate();
    }

    public void setLabel(int stringId) {
        setLabel(getResources().getString(stringId));
    }

    public void setUppercaseLabel(int stringId) {
        setUppercaseLabel(getResources().getString(stringId));
    }

    public void setUppercaseLabel(String text) {
        // toUpperCase uses the default locale, and a null text throws here.
        label = text.toUpperCase();
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        if (isChecked()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(checkedColor);
            canvas.drawRect(0, 0, w, h, paint);
        }

        if (label != null) {
            float textSize = AndroidUtils.dpToPixels(getContext(), 9);
            paint.setTextSize(textSize);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(isEnabled() ? textColor : disabledTextColor);
            paint.setAntiAlias(true);
            float tw = paint.measureText(label);
            // Centred by measured width, with the baseline half a text size above the bottom edge.
            // For w 112 and a text width of 40, x is 36. w / 2 is integer division, so an odd
            // width rounds down.
            canvas.drawText(label, w / 2 - tw / 2, h - textSize / 2, paint);
        }

        if (image != null) {
            // drawBitmap uses the paint's alpha, so a disabled image shows at 64 of 255. The alpha
            // is restored to 255 afterwards.
            paint.setAlpha(isEnabled() ? 255 : 64);
            // The bitmap is not scaled, so one larger than the button is cropped at its edges. It
            // is drawn after the label, so it covers the label where they overlap.
            canvas.drawBitmap(image, (w - image.getWidth()) / 2, (h - image.getHeight()) / 2, paint);
            paint.setAlpha(255);
        }

        if (showPro) {
            // pro badge in the top-right corner
            float r = AndroidUtils.dpToPixels(getContext(), 5);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(0xffffb300);
            // The centre is 1.5 r from the top and right edges, which leaves a gap of r / 2 at
            // each edge.
            canvas.drawCircle(w - 1.5f * r, 1.5f * r, r, paint);
        }
    }
}
