/*
 * Fills a new bitmap with 100 filled triangles, each placed and colored at random, using a
 * generator seeded from the "seed" argument, so the same seed and size give the same picture. eval
 * reads the seed, creates the bitmap and passes it to addTriangles, which draws through one Canvas
 * and reuses a single Path and Paint for every triangle.
 */
package com.bravotec.paplib.filter.generator;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageGenerator;
import com.bravotec.paplib.filter.Value;

import java.util.HashMap;
import java.util.Random;

public class RandomTriangleImage extends ImageGenerator {

    public void addTriangles(Bitmap bitmap, Random random, int numTriangles, float triSize) {
        Canvas canvas = new Canvas(bitmap);

        Path p = new Path();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The spread of the vertices depends on the width only. With w = 1000 and triSize 0.35, sz
        // = 350 and deltaSize = 700, so each offset nextInt(700) - 350 lies in [-350, 349] around
        // the centre.
        float sz = triSize * w;
        int deltaSize = Math.round(sz * 2);

        for (int i = 0; i < numTriangles; i++) {
            int cx = random.nextInt(w);
            int cy = random.nextInt(h);
            p.reset();
            p.moveTo(cx + random.nextInt(deltaSize) - sz, cy + random.nextInt(deltaSize) - sz);
            p.lineTo(cx + random.nextInt(deltaSize) - sz, cy + random.nextInt(deltaSize) - sz);
            p.lineTo(cx + random.nextInt(deltaSize) - sz, cy + random.nextInt(deltaSize) - sz);
            p.close();
            // The order of the random calls fixes the image for a given seed: the centre comes
            // first, then six vertex offsets, then three color channels. Reordering them changes
            // every output.
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawPath(p, paint);
        }
    }

    @Override
    public String getName() {
        return "noise";
    }

    @Override
    public Filter copy() {
        RandomTriangleImage instance = new RandomTriangleImage();
        copyChildren(instance);
        return instance;
    }

    @Override
    @TargetApi(11)
    public Bitmap eval(Task task, int width, int height, float scale, float aspect, HashMap<String, Value> env,
                       String bindName, EvalContext evalContext) throws EvalException {
        int iSeed = getInt("seed", env, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Random random = new Random(iSeed);
        // The count of 100 and the size factor of 0.35 are fixed here; only the seed comes from
        // the arguments.
        addTriangles(bitmap, random, 100, 0.35f);
        return bitmap;
    }
}
