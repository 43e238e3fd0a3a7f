/*
 * Static 2D geometry, clamped scalar and colour interpolation, exponent-based shaping curves and
 * random helpers drawing from one shared java.util.Random. The nested Rnd is a separate seedable
 * generator whose whole state is two ints updated on each call.
 */
package com.bravotec.util;

import android.graphics.Color;
import android.graphics.PointF;

import java.util.Random;

public class Numeric {
    private static final String TAG = Numeric.class.getSimpleName();

    private static final Random RANDOM = new Random();


    public static float norm(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float sqrNorm(float x, float y) {
        return x * x + y * y;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        // Each difference is squared, so its sign does not matter.
        return (float) Math.sqrt(sqr(x1 - x2) + sqr(y2 - y1));
    }

    public static float sqrDistance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    public static float getAngle(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float l = norm(dx, dy);
        if (l == 0) return 0;
        // asin only covers [−π/2, π/2], so a leftward vector is reflected to π − a. The result
        // lies in (−π/2, 3π/2], e.g. dx −1, dy −1 gives 5π/4, and coincident points give 0.
        float a = (float) Math.asin(dy / l);
        if (dx < 0) return (float) Math.PI - a;
        return a;
    }

    public static float sqr(float a) {
        return a * a;
    }

    public static int sqr(int a) {
        return a * a;
    }

    public static double sqr(double a) {
        return a * a;
    }

    public static float interpolate(float x0, float x1, float alpha) {
        // The early returns clamp alpha to [0,1].
        if (alpha <= 0) return x0;
        if (alpha >= 1) return x1;
        return (1 - alpha) * x0 + alpha * x1;
    }

    public static float valueOfRatioInBoundedRange(float ratio,
                                                   float valueIfNoWallReached,
                                                   float range,
                                                   float lowerBound,
                                                   float upperBound) {
        // A window of width range centred on valueIfNoWallReached slides inside the bounds, then
        // ratio picks a point in it. With centre 1, range 4 and bounds [0,10], the window becomes
        // [0,4], so ratio 0.5 gives 2.
        float lower = valueIfNoWallReached - range / 2;
        float higher = valueIfNoWallReached + range / 2;
        if (lower < lowerBound) {
            lower = lowerBound;
            higher = Math.min(upperBound, lowerBound + range);
        } else if (higher > upperBound) {
            lower = Math.max(lowerBound, upperBound - range);
            higher = upperBound;
        }
        return lower * (1 - ratio) + higher * ratio;
    }


    public static int interpolateColor(int color1, int color2, float alpha) {
        // Each channel is interpolated separately and rounded to an int.
        return Color.argb(
                Math.round(interpolate(Color.alpha(color1), Color.alpha(color2), alpha)),
                Math.round(interpolate(Color.red(color1), Color.red(color2), alpha)),
                Math.round(interpolate(Color.green(color1), Color.green(color2), alpha)),
                Math.round(interpolate(Color.blue(color1), Color.blue(color2), alpha))
        );
    }

    public static float sCurve(float cursor, float alpha) {
        // At the limits the curve becomes a step.
        if (cursor >= 1) return alpha < 0.5f ? 0 : 1;
        if (cursor <= -1) return alpha <= 0 ? 0 : (alpha >= 1 ? 1 : 0.5f);
        if (cursor == 0) return alpha;

        // bias maps cursor from (−1,1) to (0,1), and the exponent k is 1 at cursor 0, which gives
        // a straight line. For cursor 0.5, k = 3 and alpha 0.25 gives 0.5³/2 = 0.0625. Both halves
        // pass through (0.5, 0.5).
        float bias = (cursor / 2.0f) + 0.5f;
        float k = bias / (1 - bias);

        if (alpha < 0.5f) {
            return (float) (Math.pow(2 * alpha, k) / 2.0);
        } else {
            return (float) (1.0 - Math.pow(2 - 2 * alpha, k) / 2.0);
        }
    }

    public static float imbalanceCurve(float cursor, float alpha) {
        if (cursor <= -1) return alpha <= 0 ? 0 : 1;
        if (cursor == 1) return alpha >= 1 ? 1 : 0;

        // For cursor 0.5, k = 2 and alpha 0.5 gives 0.25. For cursor −0.5, k = 0.5 and alpha 0.5
        // gives about 0.707.
        float k = cursor <= 0 ? (1.0f + cursor) : (1.0f / (1.0f - cursor));
        return (float) Math.pow(alpha, k);
    }

    public static float counterClockWise(PointF p1, PointF p2, PointF p3) {
        // Cross product of p1→p2 and p1→p3: it is positive for counterclockwise order in a y-up
        // frame, zero when collinear, and twice the triangle area in magnitude.
        return (p2.x - p1.x) * (p3.y - p1.y) - (p2.y - p1.y) * (p3.x - p1.x);
    }

    public static int rnd(int n) { return RANDOM.nextInt(n); }

    public static int rndRange(int n, int m) {
        // The result lies in [n, m), so m must exceed n.
        return n + RANDOM.nextInt(m - n);
    }

    public static float rndReal(float range) {
        return RANDOM.nextFloat() * range;
    }

    public static float rndRealRange(float n, float m) { return n + RANDOM.nextFloat() * (m - n); }

    public static boolean randomOccurence(float average, float chanceWhenAtAverage) {
        // The result is true with probability average·chanceWhenAtAverage, e.g. 0.5·0.4 = 0.2.
        return rndReal(1.0f) < ( average * chanceWhenAtAverage );
    }

    public static class Rnd {
        int m_w = 1;
        int m_z = 1;

        public Rnd(int seed){
            // The low 16 bits go to w and the sign-extended high bits to z, e.g. 0x00030005 gives
            // w 5 and z 3.
            this(seed & 0xFFFF, seed >> 16);
        }

        public Rnd(){
            this((int)System.nanoTime(), (int)System.nanoTime() +1);
        }

        public Rnd(int w, int z){
            // A zero state would stay zero forever, since zero times the multiplier plus a zero
            // carry is zero.
            if(w == 0 || w == 0x464FFFFF)
                w++;

            if(z == 0 || z == 0x9068FFFF)
                z++;

            m_w = w;
            m_z = z;
        }

        public int next(){
            // Each half multiplies its low 16 bits by a constant and adds its high bits as a
            // carry. int overflow wraps, so the combined result can be negative.
            m_z = 36969 * (m_z & 65535) + (m_z >> 16);
            m_w = 18000 * (m_w & 65535) + (m_w >> 16);
            return (m_z << 16) + m_w;
        }

        public int next(int maxValue){
            // The remainder of a negative value is negative, so maxValue is added, e.g. −7 % 5 =
            // −2 → 3.
            int r = next() % maxValue;
            return r < 0 ? r + maxValue : r;
        }

        public int next(int minValue, int maxValue){
            return minValue + next(maxValue - minValue);
        }

        public float nextFloat(){
            int val = next();
            // The int literal 0x80000000 is negative, so a negative val divided by it is positive.
            // The result lies in [0,1], e.g. val −2^30 gives 0.5.
            return (val >= 0)
                ? ((float)val / 0x7FFFFFFF)
                : ((float)val / 0x80000000);
        }

        public float nextFloat(float maxValue){
            return nextFloat() * maxValue;
        }

        public float nextFloat(float minValue, float maxValue){
            return minValue + nextFloat(maxValue - minValue);
        }

    }
}
