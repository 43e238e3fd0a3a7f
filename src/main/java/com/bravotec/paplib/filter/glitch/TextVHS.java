/*
 * Draws a VHS-style on-screen display over a copy of the input bitmap. It can show the current
 * time and date in the bottom-left, and a PAUSE or PLAY label with a matching glyph in the
 * top-left. The "mode" argument, taken modulo 5, decides which of these appear. Every size comes
 * from one unit of 7% of the image height. Each element is placed by a matrix built from its base
 * position plus the model_x, model_y, model_scale and model_angle arguments. The font is loaded
 * once from assets and cached in a static field that all instances share.
 */
package com.bravotec.paplib.filter.glitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TextVHS extends ImageTransform {

    /**
     * The defaults here differ from eval's fallbacks: blur is 15 instead of 0, and the colour is
     * opaque yellow (ARGB 0xffffff00) instead of white. "mode" is not set, so eval reads 0 and
     * draws only the date block.
     */
    public static Filter create(Filter source) {
        Filter filter = new TextVHS();
        filter.setArg("source", source);
        filter.setArg("blur", 15.f);
        filter.setArg("color1", 0xffffff00);
        filter.setArg("model_x", 0.f);
        filter.setArg("model_y", 0.f);
        filter.setArg("model_scale", 1.f);
        filter.setArg("model_angle", 0f);
        return filter;
    }

    @Override
    public Bitmap eval(Task context, Bitmap bitmap, float w_mm, float h_mm, HashMap<String, Value> args, String mode, EvalContext c) throws EvalException {

        float blur = getFloat("blur", args, 0.f);
        int color1 = getInt("color1", args, 0xFFFFFFFF);

        float model_x = getFloat("model_x", args, 0);
        float model_y = getFloat("model_y", args, 0);
        float model_scale = getFloat("model_scale", args, 1);
        float model_angle = getFloat("model_angle", args, 0);

        int vhsModulus = getInt("mode", args, 0);

        // Drawing goes onto a mutable ARGB_8888 copy, so the input bitmap is left untouched.
        Bitmap bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // This base unit sets every text size and offset, e.g. 70 px for an image 1000 px tall.
        float scale =   bitmap.getHeight() * 0.07f ;

        Matrix modelView = new Matrix();

        int w = bitmap1.getWidth();
        int h = bitmap1.getHeight();

        Canvas canvas = new Canvas(bitmap1);
        Paint textPaint = new Paint();
        textPaint.setColor(color1);
        textPaint.setTypeface(getFont(c.context));
        if (blur > 0.f)
            textPaint.setMaskFilter(new BlurMaskFilter((blur * scale) * 0.001f, BlurMaskFilter.Blur.NORMAL));
        textPaint.setTextSize(scale);

        // Modes 0 to 4 give: 0 date only, 1 pause, 2 date and pause, 3 play, 4 date and play. For
        // example, 4 gives date = (5 % 2) == 1, true, and time = (5 / 2) % 3 = 2, play. The
        // remainder keeps its sign, so modes -1 to -4 draw nothing.
        int vhsmod = vhsModulus % 5;

        boolean date = ((vhsmod+1)%2) == 1;
        int time = ((vhsmod+1)/2)%3; // 0,1,2
        boolean pause = time == 1;
        boolean play = time == 2;


        if (date) {
            canvas.save();
            modelView.reset();
            // Pre-concatenation means points are rotated first, then scaled, then shifted by the
            // model offset, and last by the base position. Here the base position is one unit from
            // the left and 0.75 units above the bottom. A model_x of 1 shifts by half the image
            // height, and the angle arrives in radians.
            modelView.preTranslate(scale, bitmap.getHeight() - scale * 0.75f);
            modelView.preTranslate(model_x * h / 2, model_y * h / 2);
            modelView.preScale(model_scale, model_scale);
            modelView.preRotate((float) (model_angle * 180 / Math.PI));
            Date d = new Date();
            // setMatrix replaces the whole canvas transform; the save/restore around each block
            // returns it to identity for the next element.
            canvas.setMatrix(modelView);
            // Time and date sit on two lines around the origin, the time baseline half a unit
            // above it and the date half a unit below.
            canvas.drawText(hourAMPM.format(d), 0, -scale / 2, textPaint);
            canvas.drawText(TextVHS.date.format(d), 0, scale / 2, textPaint);
            canvas.restore();
        }

        if (pause) {
            canvas.save();
            modelView.reset();
            modelView.preTranslate(scale, scale);
            modelView.preTranslate(model_x * h / 2, model_y * h / 2);
            modelView.preScale(model_scale, model_scale);
            modelView.preRotate((float) (model_angle * 180 / Math.PI));
            Date d1 = new Date();
            canvas.setMatrix(modelView);
            canvas.drawText("PAUSE", 0, 0, textPaint);
            // The pause glyph is two bars 0.15 units wide with a 0.1 unit gap, placed after the
            // text. They run from just above the baseline to 0.75 units up.
            canvas.drawRect(3.3f * scale, -scale * 0.05f, 3.45f * scale, -scale * 0.75f, textPaint); // left
            canvas.drawRect(3.55f * scale, -scale * 0.05f, 3.7f * scale, -scale * 0.75f, textPaint); // right
            canvas.restore();

        } else if (play) {

            canvas.save();
            modelView.reset();
            modelView.preTranslate(scale, scale);
            modelView.preTranslate(model_x * h / 2, model_y * h / 2);
            modelView.preScale(model_scale, model_scale);
            modelView.preRotate((float) (model_angle * 180 / Math.PI));
            Date d1 = new Date();
            canvas.setMatrix(modelView);

            canvas.drawText("PLAY", 0, 0, textPaint);

            Path trianglePath = new Path();
            // A right-pointing triangle from x = 2.75 to 3.15 units, spanning the same height as
            // the pause bars.
            trianglePath.moveTo(2.75f * scale, -scale * 0.05f );
            trianglePath.lineTo(2.75f * scale, -scale * 0.75f );
            trianglePath.lineTo(3.15f * scale, -scale * 0.4f);
            trianglePath.close();
            canvas.drawPath(trianglePath, textPaint);
            canvas.restore();
        }

        return bitmap1;
    }

    @Override
    public String getName() {
        return "vhs_text";
    }

    @Override
    public Filter copy() {
        TextVHS v = new TextVHS();
        copyChildren(v);
        return v;
    }

    /**
     * Both patterns use the default locale at class load, so month names and the AM/PM marker
     * follow it; the two formatters are static and shared by all instances.
     */
    public static SimpleDateFormat hourAMPM = new SimpleDateFormat("aa hh:mm");
    public static SimpleDateFormat date = new SimpleDateFormat("MMM dd yyyy");


    public static Typeface font;

    /**
     * The asset font is loaded on the first call only; later calls, from any instance, return the
     * cached typeface and ignore the context passed in.
     */
    public Typeface getFont(Context context){
        if( font == null ){
            font = Typeface.createFromAsset(context.getApplicationContext().getAssets(),"fonts/VCR_OSD_MONO.ttf");
        }
        return font;
    }

}
