/*
 * Turns an image into flat-coloured polygons by repeatedly cutting the image rectangle along
 * straight chords and filling each piece with the average of colours sampled inside it. eval
 * builds an AlgoRndMaximizeColorDiff over the source, runs the requested number of splits, then
 * paints the pieces into a new bitmap. The Algo subclasses override only how the polygon to cut is
 * picked and where it is cut. Every random choice comes from the static rnd, reseeded to 0 in the
 * Algo constructor.
 */
package com.bravotec.paplib.filter.structural;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;
import com.bravotec.util.Bitmaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

public class SubdividingPolygonize extends ImageTransform {

    public static SubdividingPolygonize create(Filter source, int cycles) {
        SubdividingPolygonize el = new SubdividingPolygonize ();
        el.setArg("source", source);
        el.setArg("iterations", new Constant(cycles));
        return el;
    }


    @Override
    public String getName() {
        return "subdividing_polygonize";
    }

    @Override
    public Bitmap eval(Task task, Bitmap src, float progressionFactor, float loopFactor, HashMap<String, Value> env, String forceEvalFilterKey, EvalContext evalContext) throws EvalException {
        // Each iteration is one split of a polygon with at least 3 vertices into two, so 10
        // iterations turn the starting rectangle into 11 polygons.
        final int iterations = getInt ( "iterations", env, 10 );
        Algo algo = new AlgoRndMaximizeColorDiff(src);
        algo.run(iterations);
        algo.draw();
        return algo.result;
    }

    @Override
    public Filter copy() {
        SubdividingPolygonize el = new SubdividingPolygonize();
        copyChildren(el);
        return el;
    }

    /**
     * Vertices stay in drawing order; barycentre and area are null until first requested and then
     * cached, so vertices must not change after either getter has run.
     */
    public static class Polygon {
        public ArrayList<PointF> vertices = new ArrayList<>();
        public PointF barycentre = null;
        public Float area = null;

        public Polygon(PointF... vertices) {
            this.vertices = com.bravotec.util.Collections.arrayList(vertices);
        }

        public Polygon(ArrayList<PointF> vertices) {
            this.vertices.addAll(vertices);
        }

        /**
         * Cuts along a chord from a point on edge edge1Begin (that vertex to the next) to one on
         * edge edge2Begin, at the given ratios; the indices are ordered first, so their order in
         * the call does not matter, but they must differ.
         */
        public Polygon[] split(int edge1Begin, float edge1Ratio, int edge2Begin, float edge2Ratio) {

            Polygon poly1 = new Polygon();
            Polygon poly2 = new Polygon();

            final int nvertices = this.vertices.size();
            if (edge1Begin > edge2Begin) {
                int a = edge1Begin;
                edge1Begin = edge2Begin;
                edge2Begin = a;
            }

            // State 0 gathers vertices up to the first cut for poly1, state 1 those between the
            // cuts for poly2, state 2 the rest for poly1; for a square, split(0, 0.5, 2, 0.5)
            // gives poly1 = v0, mid01, mid23, v3 and poly2 = mid01, v1, v2, mid23.
            int state = 0;
            for (int i = 0; i < nvertices; i++) {
                switch (state) {
                    case 0: {
                        final PointF vertex = this.vertices.get(i);
                        poly1.vertices.add(vertex);
                        if (i == edge1Begin) {
                            // No wrap is needed: after the swap edge1Begin is below edge2Begin, so
                            // at most n-2.
                            PointF point = Segment.get(vertex, this.vertices.get(i + 1), edge1Ratio);
                            poly1.vertices.add(point);
                            poly2.vertices.add(point);
                            state++;
                        }
                        break;
                    }
                    case 1: {
                        final PointF vertex = this.vertices.get(i);
                        poly2.vertices.add(vertex);
                        if (i == edge2Begin) {
                            // The second edge may be the closing one from the last vertex back to
                            // vertex 0, hence the modulo.
                            PointF point = Segment.get(vertex, this.vertices.get((i + 1) % nvertices), edge2Ratio);
                            poly2.vertices.add(point);
                            poly1.vertices.add(point);
                            state++;
                        }
                        break;
                    }
                    default: {
                        final PointF vertex = this.vertices.get(i);
                        poly1.vertices.add(vertex);
                        break;
                    }
                }
            }

            return new Polygon[]{poly1, poly2};
        }

        /**
         * The plain mean of the vertices, not the area centroid; an empty polygon gives (0, 0).
         */
        public PointF getBarycentre() {
            if (barycentre == null) {
                barycentre = new PointF(0, 0);
                if (!vertices.isEmpty()) {
                    final int nvertices = this.vertices.size();
                    for (int i = 0; i < nvertices; i++) {
                        final PointF vertex = this.vertices.get(i);
                        barycentre.x += vertex.x;
                        barycentre.y += vertex.y;
                    }
                    barycentre.x /= nvertices;
                    barycentre.y /= nvertices;
                }
            }
            return barycentre;
        }

        /**
         * @return area
         */
        public float getArea() {
            // Sums a fan of triangles from vertex 0, exact for convex polygons, which chord splits
            // of the starting rectangle always produce; under 3 vertices it caches and returns 0.
            if (area == null) {
                area = 0f;

                int nvertices = this.vertices.size();
                if (nvertices < 3) {
                    return 0f;
                }

                PointF vertex1 = this.vertices.get(0);
                for (int i = 1; i < nvertices - 1; i++) {
                    PointF vertex2 = this.vertices.get(i);
                    PointF vertex3 = this.vertices.get(i + 1);

                    area += getTriangleArea(vertex1, vertex2, vertex3);

                }
            }

            return area;
        }

        public static float getTriangleArea(PointF vertex1, PointF vertex2, PointF vertex3) {
            float x1 = vertex2.x - vertex1.x;
            float y1 = vertex2.y - vertex1.y;
            float x2 = vertex3.x - vertex1.x;
            float y2 = vertex3.y - vertex1.y;
            // Half the absolute cross product of the two edge vectors: (0,0), (2,0), (0,2) gives
            // |0*0 - 2*2| / 2 = 2.
            float cross = Math.abs(x2 * y1 - x1 * y2);
            float area = cross / 2;
            return area;
        }

        public String toString() {
            String str = "Polygon(";
            boolean first = true;
            for (int i = 0; i < vertices.size(); i++) {
                PointF p = vertices.get(i);
                str += (first ? "" : "-") + "(" + p.x + "," + p.y + ")";
                first = false;
            }
            return str + ")";
        }


        /**
         * @return a random point inside the poygon, if convex
         *         Only works with 3 or 4 vertices, and is not well distributed on the surface
         */
        public PointF getRandomPointInside() {

            final int n = vertices.size();

            if (n < 2) {
                return vertices.get(0);
            }

            PointF a, b, c;

            if (n == 3) {
                // With 3 vertices these bounded draws always give indices 0, 1 and 2, yet still
                // consume three values from rnd.
                int ia = rnd.nextInt(n - 2);
                int ib = ia + 1 + rnd.nextInt(n - 2 - ia);
                int ic = ib + 1 + rnd.nextInt(n - 1 - ib);
                a = vertices.get(ia);
                b = vertices.get(ib);
                c = vertices.get(ic);

            } else {
                // Four or more vertices sample the triangle of vertices 1, 2 and 3.
                a = vertices.get(1);
                b = vertices.get(2);
                c = vertices.get(3);
            }

            float f1 = rnd.nextFloat();
            float f2 = rnd.nextFloat();

            // Interpolates between b and c by f1, then toward a by f2, landing inside triangle
            // abc: f2 = 1 gives a, f2 = 0 a point on bc.
            float x = f1 * b.x + (1.0f - f1) * c.x;
            float y = f1 * b.y + (1.0f - f1) * c.y;

            x = f2 * a.x + (1.0f - f2) * x;
            y = f2 * a.y + (1.0f - f2) * y;

            return new PointF(x, y);

        }

    }

    /**
     * Shared by every Polygon and Algo; draws happen in one sequence, so adding or removing any
     * draw changes all later splits and samples.
     */
    public static Random rnd = new Random();

    protected class Algo {
        Bitmap source;
        ArrayList<Polygon> polygons = new ArrayList<>();

        // drawing
        Path path = new Path();
        Bitmap result;
        int pixels[];
        int width;
        int height;
        Canvas canvas;
        Paint paint;

        public Algo(Bitmap source) {
            this.source = source;

            width = Math.round(source.getWidth());
            height = Math.round(source.getHeight());
            pixels = new int[width * height];
            source.getPixels(pixels, 0, width, 0, 0, width, height);

            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            paint = new Paint();
            polygons = new ArrayList<Polygon>();

            // initial rectangle covering the whole image
            polygons.add(new Polygon(
                    new PointF(0, 0),
                    new PointF(width - 1, 0),
                    new PointF(width - 1, height - 1),
                    new PointF(0, height - 1)
            ));
            // Reseeding on construction makes the same image and iteration count give the same
            // polygons while nothing else draws from rnd meanwhile.
            rnd.setSeed ( 0 );
        }

        public final void run(int maxPolygons) {
            int i = 0;
            // maxPolygons is the number of split steps; removal goes by object identity, since
            // Polygon keeps Object's equals.
            while (i < maxPolygons) {
                final Polygon poly = getSplitCandidate();
                Polygon[] split = splitPolygon(poly);
                polygons.remove(poly);
                for (Polygon subpoly : split) {
                    polygons.add(subpoly);
                }
                i++;
            }
        }

        /**
         * Averages the source colour at random points inside the polygon.
         *
         * @param poly
         * @param samples number of sampled points
         * @return the average colour
         */
        public int getSampleAverageColor(Polygon poly, int samples) {
            // samples must be positive; alpha is dropped, so the returned colour is opaque.
            float rsum = 0;
            float gsum = 0;
            float bsum = 0;
            for (int i = 0; i < samples; i++) {
                int color = getColorAt(poly.getRandomPointInside());
                rsum += Color.red(color);
                gsum += Color.green(color);
                bsum += Color.blue(color);
            }
            rsum /= samples;
            gsum /= samples;
            bsum /= samples;
            return Color.rgb(Math.round(rsum), Math.round(gsum), Math.round(bsum));
        }

        public Polygon getSplitCandidate() {
            return polygons.get(rnd.nextInt(polygons.size()));
        }

        public Polygon[] splitPolygon(Polygon poly) {

            final int nvertices = poly.vertices.size();
            if (nvertices < 3) {
                return new Polygon[]{poly};
            }

            // Two distinct random edges, each cut at a random ratio in [0, 1).
            int e1 = rnd.nextInt(nvertices);
            int e2;
            do {
                e2 = rnd.nextInt(nvertices);
            } while (e2 == e1);

            Polygon[] split = poly.split(e1, rnd.nextFloat(), e2, rnd.nextFloat());
            return split;
        }

        public final void draw() {
            paint.setStyle(Paint.Style.FILL);
            for (Polygon poly : polygons) {
                drawPolygon(poly);
            }
        }

        public final void drawPolygon(Polygon poly) {

            if (poly.vertices.size() < 3) {
                return;
            }

            // The one Path is reused for every polygon; filling closes it from the last vertex
            // back to the first.
            path.reset();
            PointF vertex = poly.vertices.get(0);
            path.moveTo(vertex.x, vertex.y);
            for (int i = 1; i < poly.vertices.size(); i++) {
                vertex = poly.vertices.get(i);
                path.lineTo(vertex.x, vertex.y);
            }
            int color = getFlatColor(poly);
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }

        public final int getFlatColor(Polygon poly) {
            return getSampleAverageColor(poly, 50);
        }

        public int getColorAt(PointF point) {
            // Coordinates are truncated and clamped to the image, so points on the right or bottom
            // border still read a pixel from the row-major array.
            final int x = Math.max(0, Math.min(width - 1, (int) point.x));
            final int y = Math.max(0, Math.min(height - 1, (int) point.y));
            return pixels[x + y * width];
        }
    }

    /**
     * Favours large polygons: picks near the end of a list sorted by ascending area and cuts two
     * random edges at their midpoints.
     */
    public class AlgoLargestFirst extends Algo {

        public AlgoLargestFirst(Bitmap source) {
            super(source);
        }

        @Override
        public Polygon getSplitCandidate() {
            // Below 100 polygons the list is sorted on every call, otherwise about one call in
            // ten, leaving new pieces unsorted at the end between sorts; the nextInt(10) draw
            // happens on every call.
            if (rnd.nextInt(10) == 0 || polygons.size() < 100) {
                Collections.sort(polygons, new Comparator<Polygon>() {
                    @Override
                    public int compare(Polygon o1, Polygon o2) {
                        float area1 = o1.getArea();
                        float area2 = o2.getArea();
                        return area1 < area2 ? -1 : (area1 == area2 ? 0 : 1);
                    }
                });
            }
            // Picks among the last max(1, size/30) entries: with 300 polygons, one of the last 10.
            Polygon poly = polygons.get(polygons.size() - 1 - rnd.nextInt(Math.max(1, polygons.size() / 30)));

            return poly;
        }

        @Override
        public Polygon[] splitPolygon(Polygon poly) {

            final int nvertices = poly.vertices.size();
            if (nvertices < 3) {
                return new Polygon[]{poly};
            }

            int e1 = rnd.nextInt(nvertices);
            int e2;
            do {
                e2 = rnd.nextInt(nvertices);
            } while (e2 == e1);

            Polygon[] split = poly.split(e1, 0.5f, e2, 0.5f);
            return split;
        }
    }

    /**
     * Always cuts the largest polygon, keeping whichever of 50 candidate chords leaves halves with
     * the most different sampled colours.
     */
    public class AlgoRndMaximizeColorDiff extends AlgoLargestFirst {

        public AlgoRndMaximizeColorDiff(Bitmap source) {
            super(source);
        }

        @Override
        public Polygon getSplitCandidate() {
            Collections.sort(polygons, new Comparator<Polygon>() {
                @Override
                public int compare(Polygon o1, Polygon o2) {
                    float area1 = o1.getArea();
                    float area2 = o2.getArea();
                    return area1 < area2 ? -1 : (area1 == area2 ? 0 : 1);
                }
            });
            return polygons.get(polygons.size() - 1);
        }

        @Override
        public Polygon[] splitPolygon(Polygon poly) {

            final int nvertices = poly.vertices.size();
            if (nvertices < 3) {
                return new Polygon[]{poly};
            }

            Polygon[] polygons = null;
            float score = -1f;
            // keep the split whose two halves differ most in colour
            for (int i = 0; i < 50; i++) {
                final int e1 = rnd.nextInt(nvertices);
                // The second edge lies about halfway round: for a quadrilateral e1 = 3 gives e2 =
                // (2 + 3) % 4 = 1, and since n/2 is between 1 and n-1 for n ≥ 3 the edges always
                // differ.
                final int e2 = (nvertices / 2 + e1) % nvertices;
                // Ratios in [0.3, 0.7) keep cut points away from the vertices.
                float f1 = 0.3f + rnd.nextFloat() * 0.4f;
                float f2 = 0.3f + rnd.nextFloat() * 0.4f;
                Polygon[] polys = poly.split(e1, f1, e2, f2);
                // Sample count is area/50 clamped to 3..50: area 1000 gives 20 samples, area 100
                // gives 3.
                int color1 = getSampleAverageColor(polys[0], (int) Math.max(3, Math.min(50, polys[0].getArea() / 50.0f)));
                int color2 = getSampleAverageColor(polys[1], (int) Math.max(3, Math.min(50, polys[1].getArea() / 50.0f)));
                float diff = Bitmaps.rgbDistance(color1, color2);
                // score starts at -1, so the first trial is kept unless its distance is -1 or
                // below; the local polygons hides the field of that name.
                if (diff > score) {
                    polygons = polys;
                    score = diff;
                }
            }
            return polygons;
        }
    }

    public static class Segment {
        PointF a;
        PointF b;

        Segment(PointF a, PointF b) {
            this.a = a;
            this.b = b;
        }

        /**
         * @param t between 0 and 1 where 0 is a and 1 is b
         * @return barycentre
         */
        public static PointF get(PointF a, PointF b, float t) {
            // Linear interpolation: a = (0,0), b = (10,4), t = 0.25 gives (2.5, 1).
            return new PointF(a.x * (1.0f - t) + t * b.x, (1.0f - t) * a.y + t * b.y);
        }
    }

}
