/*
 * Draws a square toolbar button by hand instead of through ImageButton's own drawable. init sizes
 * the button and sets its background, and the setters store an image, a label or the pro flag and
 * then request a redraw. onDraw paints the label, the image centered in the button, and the badge
 * in the top-right corner. The badge bitmap is static, so it is decoded by the first instance and
 * shared by all later ones.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bravotec.paplib.R;

/**
 * Toolbar button with a centered image, an optional label near the bottom and an optional pro badge.
 */
public class ToolbarButton extends ImageButton {
    protected int resId;
    protected Paint paint;
    protected Bitmap image;
    protected String label;
    protected int textColor = 0xff000000;
    protected int disabledTextColor = 0xff888888;
    protected boolean showPro = false;
    /**
     * Shared by every instance and never released, so it is decoded once per process rather than
     * once per button.
     */
    protected static Bitmap proBmp;

    public ToolbarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToolbarButton(Context context) {
        super(context);
        init(context);
    }

    public void setShowProRestriction(boolean showProRestriction) {
        showPro = showProRestriction;
        postInvalidate();
    }

    protected void init(Context context) {
        paint = new Paint();

        // Only the first button to be constructed decodes the badge; later ones reuse it.
        if (proBmp == null) {
            proBmp = BitmapFactory.decodeResource(getResources(), R.drawable.access_pro);
        }

        // Width and height both come from toolbar_size, so the button is square.
        setLayoutParams(new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.toolbar_size),
                getResources().getDimensionPixelSize(R.dimen.toolbar_size)));
        setBackgroundDrawable(getResources().getDrawable(R.drawable.standard_button_selector));
    }

    @Override
    public void setImageResource(int imageResId) {
        resId = imageResId;
        // super.setImageResource is not called, so the image appears only through onDraw and is
        // drawn at its decoded pixel size, not scaled to the button.
        image = BitmapFactory.decodeResource(getContext().getResources(), resId);
        postInvalidate();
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
        // toUpperCase uses the default locale, and a null text throws here instead of clearing the
        // label.
        label = text.toUpperCase();
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // imageTop only places the label baseline; the image below is always centered on the full
        // height regardless.
        float imageTop = canvas.getHeight() / 2;
        if (label != null) {
            float textSize = getResources().getDimension(R.dimen.toolbar_button_textsize);
            float lineHeight = 2 * textSize;
            // For example, with a canvas height of 48 and textSize 10, lineHeight is 20 and
            // imageTop is 38, so the text baseline lands at 43.
            imageTop = canvas.getHeight() - lineHeight / 2;

            paint.setTextSize(textSize);
            paint.setColor(isEnabled() ? textColor : disabledTextColor);
            paint.setAntiAlias(true);
            float w = paint.measureText(label);
            // Subtracting half the measured width centers the text horizontally.
            canvas.drawText(label, canvas.getWidth() / 2 - w / 2, imageTop + textSize / 2, paint);
        }

        // image (center)
        if (image != null) {
            canvas.save();
            // A disabled button draws its image at quarter opacity; setColor at the next label
            // draw resets the alpha.
            paint.setAlpha(isEnabled() ? 255 : 64);
            canvas.drawBitmap(image, (canvas.getWidth() - image.getWidth()) / 2,
                    (canvas.getHeight() - image.getHeight()) / 2, paint);
            canvas.restore();
        }

        // The badge uses the same paint, so it inherits the image's alpha when an image is
        // present.
        if (showPro) {
            canvas.drawBitmap(proBmp, canvas.getWidth() - proBmp.getWidth(), 0, paint);
        }

    }
}
