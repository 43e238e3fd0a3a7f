/*
 * Shows a color as a square swatch. A checkerboard is drawn first and the color is filled over it,
 * so translucent colors reveal the pattern. A black border is added, and then the parent's drawing
 * goes on top. initialize runs after the superclass constructor has finished.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.bravotec.paplib.R;

public class ToolbarToggleColorButton extends ToolbarToggleButton {
    protected int color;
    protected float borderThickness;
    protected BitmapShader patternAlphaShader;

    public ToolbarToggleColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public ToolbarToggleColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ToolbarToggleColorButton(Context context) {
        super(context);
        initialize(context);
    }

    protected void initialize(Context context) {
        // The border is 0.05 cm, so it keeps the same physical thickness across screen densities.
        borderThickness = AndroidUtils.cmToPixels(context, 0.05f);
        Bitmap alphaBg = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_background);
        // REPEAT on both axes tiles the checkerboard over any box size.
        patternAlphaShader = new BitmapShader(alphaBg, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int dim = getResources().getDimensionPixelSize(R.dimen.color_button_box_size);

        paint.setStyle(Paint.Style.FILL);

        float xc = canvas.getWidth()/2;
        float yc = canvas.getHeight()/2;
        // dim/2 is integer division before widening, so an odd size such as 41 gives 20 and the
        // box is one pixel smaller.
        float dim2 = dim/2;

        // checkerboard below the color so that transparency is visible
        paint.setShader(patternAlphaShader);
        canvas.drawRect(xc - dim2,yc - dim2,xc + dim2,yc+dim2 , paint);
        // The shader is cleared because otherwise the color fill below would paint the
        // checkerboard again.
        paint.setShader(null);

        paint.setColor(color);
        canvas.drawRect(xc - dim2,yc - dim2,xc + dim2,yc+dim2 , paint);

        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderThickness);
        // A stroke straddles its path, so insetting by half the thickness keeps the border inside
        // the box: with dim 40 and thickness 4, dim2 becomes 18 and the stroke spans 16 to 20.
        dim2 -= borderThickness/2;
        canvas.drawRect(xc - dim2,yc - dim2,xc + dim2,yc+dim2 , paint);

        // Called last so the label, image and badge are painted over the swatch.
        super.onDraw(canvas);
    }
}
