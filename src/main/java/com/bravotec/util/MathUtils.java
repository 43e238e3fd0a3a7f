/*
 * Stateless static helpers for 2D distances, linear and sine easing, weighted mixing, clamping,
 * relative comparison, varargs min/max, GCD/LCM and rounding to a multiple times a power of ten.
 * The point-layout method returns hand-placed 3D coordinates for counts up to 15, building the
 * larger layouts from circleDistZ rings joined in order by cat. Any other count falls back to a
 * spiral.
 */
package com.bravotec.util;

import android.graphics.PointF;

import com.bravotec.util.math.Vec3;

import java.math.BigInteger;

public class MathUtils {
    public static float distance(float x1, float y1, float x2, float y2) {
        return norm(x2 - x1, y2 - y1);
    }

    public static float distance(PointF p1, float x2, float y2) {
        return norm(p1.x - x2, p1.y - y2);
    }

    public static float distance(PointF p1, PointF p2) {
        return norm(p1.x - p2.x, p1.y - p2.y);
    }

    public static float linearEase(float from, float to, float ratio) {
        // Not clamped: ratio 0 gives from and 1 gives to, and values outside [0,1] extrapolate,
        // e.g. 10 to 20 at ratio 1.5 gives 25.
        return from + ratio * (to - from);
    }

    public static float sineEaseInOut(float from, float to, float ratio) {
        // Half a cosine period gives zero speed at both ends: ratio 0 → 0, 0.25 → about 0.146, 0.5
        // → 0.5, 1 → 1.
        float easedRatio = (float) (.5 * (1 - Math.cos(ratio * Math.PI)));
        return from + easedRatio * (to - from);
    }

    public static double mix(double v1, double v2, double ratio) {
        // Same result as linearEase written as a weighted sum, also unclamped, e.g. mix(2, 4, 1.5)
        // = 2·(−0.5) + 4·1.5 = 5.
        return v1 * (1 - ratio) + v2 * ratio;
    }

    public static float mix(float v1, float v2, float ratio) {
        return v1 * (1 - ratio) + v2 * ratio;
    }

    public static float norm(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns n points spread over a sphere of the given radius.
     */
    public static Vec3[] getRegularyDistributedPoints(int n, float radius) {
        // The layout is picked by exact count. Counts 7, 9, 11, 13 and 15 are the layout for n−1
        // plus a point at the origin, and 1 is the origin alone. A negative n reaches default and
        // throws NegativeArraySizeException at the allocation.
        switch (n) {
            case 0:
                return new Vec3[0];
            case 1:
                return new Vec3[]{new Vec3(0, 0, 0)};
            case 2:
                return new Vec3[]{new Vec3(-radius, 0, 0), new Vec3(radius, 0, 0)};
            case 3: {
                // h2 is the height of an equilateral triangle with side 2·radius. Putting a third
                // of it below and two thirds above centres it on the origin, e.g. radius 3 gives
                // (−3, −1.732), (3, −1.732), (0, 3.464) at z = 0.
                float h2 = (float) Math.sqrt(3) * radius;
                float h3 = h2 / 3;
                float h4 = 2 * h2 / 3;
                return new Vec3[]{new Vec3(-radius, -h3, 0), new Vec3(radius, -h3, 0), new Vec3(0, h4, 0)};
            }
            case 4: {
                // The case-3 triangle lowered to z = −radius/2, plus an apex at z = radius.
                float d1 = radius / 2;
                return new Vec3[]{new Vec3(-radius, (float) -Math.sqrt(3) * radius / 3, -d1),
                        new Vec3(radius, (float) -Math.sqrt(3) * radius / 3, -d1),
                        new Vec3(0, (float) Math.sqrt(3) * 2 * radius / 3, -d1),
                        new Vec3(0, 0, radius),
                };
            }
            case 5:
                // The case-3 triangle scaled by 2/3 at z = 0, plus a point at each z pole.
                return new Vec3[]{new Vec3(-radius * 2 / 3, (float) -Math.sqrt(3) * radius * 2 / 9, 0),
                        new Vec3(radius * 2 / 3, (float) -Math.sqrt(3) * radius * 2 / 9, 0),
                        new Vec3(0, (float) Math.sqrt(3) * 4 * radius / 9, 0),
                        new Vec3(0, 0, -radius),
                        new Vec3(0, 0, radius),

                };
            case 6:
                return new Vec3[]{new Vec3(-radius, 0, 0),
                        new Vec3(radius, 0, 0),
                        new Vec3(0, -radius, 0),
                        new Vec3(0, radius, 0),
                        new Vec3(0, 0, -radius),
                        new Vec3(0, 0, radius),

                };
            case 7:
                return new Vec3[]{new Vec3(0, 0, 0),
                        new Vec3(-radius, 0, 0),
                        new Vec3(radius, 0, 0),
                        new Vec3(0, -radius, 0),
                        new Vec3(0, radius, 0),
                        new Vec3(0, 0, -radius),
                        new Vec3(0, 0, radius),

                };
            case 8: {
                // Cube corners with every coordinate ±c1, each √1.5·radius ≈ 1.22·radius from the
                // origin.
                float c1 = (float) Math.sqrt(2) * radius / 2;
                return new Vec3[]{new Vec3(-c1, -c1, -c1),
                        new Vec3(c1, -c1, -c1),
                        new Vec3(-c1, c1, -c1),
                        new Vec3(c1, c1, -c1),
                        new Vec3(-c1, -c1, c1),
                        new Vec3(c1, -c1, c1),
                        new Vec3(-c1, c1, c1),
                        new Vec3(c1, c1, c1),
                };
            }
            case 9: {
                float c2 = (float) Math.sqrt(2) * radius / 2;
                return new Vec3[]{new Vec3(0, 0, 0),
                        new Vec3(-c2, -c2, -c2),
                        new Vec3(c2, -c2, -c2),
                        new Vec3(-c2, c2, -c2),
                        new Vec3(c2, c2, -c2),
                        new Vec3(-c2, -c2, c2),
                        new Vec3(c2, -c2, c2),
                        new Vec3(-c2, c2, c2),
                        new Vec3(c2, c2, c2),
                };
            }
            case 10: {
                // Two poles plus two 4-point rings at z = ∓radius/2 with ring radius √3/2·radius,
                // so each ring point lies at distance radius. Both rings start at angle 0, so
                // their points line up vertically.
                float d3 = radius / 2;
                return cat(new Vec3[]{new Vec3(0, 0, -radius),
                                new Vec3(0, 0, radius)},
                        circleDistZ(4, -d3, (float) Math.sqrt(3) * radius / 2, 0),
                        circleDistZ(4, +d3, (float) Math.sqrt(3) * radius / 2, 0)
                );
            }
            case 11: {
                float d3 = radius / 2;
                return cat(new Vec3[]{new Vec3(0, 0, 0),
                                new Vec3(0, 0, -radius),
                                new Vec3(0, 0, radius)},
                        circleDistZ(4, -d3, (float) Math.sqrt(3) * radius / 2, 0),
                        circleDistZ(4, +d3, (float) Math.sqrt(3) * radius / 2, 0)
                );
            }

            case 12:{
                // h3 = radius·sin 72° ≈ 0.951·radius is both the ring radius and the ring spacing.
                // The upper ring is turned by π/5, so its points sit between the lower ring's,
                // giving 2 + 5 + 5 = 12 points.
                float h3 = (float) (radius * Math.sin(2 * Math.PI / 5));
                return cat(new Vec3[]{new Vec3(0, 0, -radius), new Vec3(0, 0, radius)},
                        circleDistZ(5, -h3 / 2, h3, 0),
                        circleDistZ(5, +h3 / 2, h3, (float) (2 * Math.PI / 10))
                );
            }
            case 13:{

                float h3 = (float) (radius * Math.sin(2 * Math.PI / 5));
                return cat(new Vec3[]{new Vec3(0, 0, 0), new Vec3(0, 0, -radius), new Vec3(0, 0, radius)},
                        circleDistZ(5, -h3 / 2, h3, 0),
                        circleDistZ(5, +h3 / 2, h3, (float) (2 * Math.PI / 10))
                );
            }

            case 14:{
                // d1/2 and d2 are both radius/2, so the two 6-point rings of radius radius are
                // mirrored in z and start at angle 0, giving 2 + 6 + 6 = 14 points.
                float d1 = radius;
                float d2 = radius / 2;
                return cat(new Vec3[]{new Vec3(0, 0, -radius), new Vec3(0, 0, radius)},
                        circleDistZ(6, -d1 / 2, d1, 0),
                        circleDistZ(6, +d2, radius, 0)
                );
            }
            case 15:{
                float d1 = radius;
                float d2 = radius / 2;
                return cat(new Vec3[]{new Vec3(0, 0, 0), new Vec3(0, 0, -radius), new Vec3(0, 0, radius)},
                        circleDistZ(6, -d1 / 2, d1, 0),
                        circleDistZ(6, +d2, radius, 0)
                );
            }

            default: {
                // The spiral advances theta by D1 = 2π/√n per point and phi by D2. Each loop point
                // lies at distance radius because x and y share sin(phi) and z is cos(phi). For n
                // = 16, D1 = π/2 and D2 = π/30, so phi runs from about 0.89 to 2.25 rad over i =
                // 1..14.
                final double D1 = 2 * Math.PI / Math.sqrt(n);
                final double D2 = (Math.PI - D1) / (n - 1);
                final Vec3[] vecs = new Vec3[n];
                // The first slot is the −z pole. The loop leaves i at n − 1, where the +z pole
                // goes.
                vecs[0] = new Vec3(0f, 0f, -radius);
                int i = 1;
                for (; i < n - 1; i++) {
                    final double phi = i * D2 + D1 / 2;
                    final double theta = i * D1;
                    final float q = radius * (float) Math.sin(phi);
                    vecs[i] = new Vec3(q * (float) Math.cos(theta),
                            q * (float) Math.sin(theta),
                            radius * (float) Math.cos(phi)
                    );
                }
                vecs[i] = new Vec3(0f, 0f, radius);
                return vecs;
            }
        }
    }

    /**
     * Returns nbPts points evenly spaced on a circle of radius maxDist around the z axis at height
     * z, the first at angle phi0 radians. A count of 0 gives an empty array.
     */
    public static Vec3[] circleDistZ(int nbPts, float z, float maxDist, float phi0) {
        Vec3[] circleDistZ = new Vec3[nbPts];
        for (int i = 0; i < nbPts; i++) {
            final double theta = phi0 + i * 2 * Math.PI / nbPts;
            circleDistZ[i] = new Vec3(
                    (float) Math.cos(theta) * maxDist,
                    (float) Math.sin(theta) * maxDist,
                    z
            );
        }
        return circleDistZ;
    }

    /**
     * Concatenates in argument order in two passes: the first sizes the result and the second
     * copies references, so the result shares its Vec3 objects with the inputs.
     */
    public static Vec3[] cat(Vec3[]... subarrays) {
        int count = 0;
        for (Vec3[] p : subarrays)
            count += p.length;

        Vec3[] res = new Vec3[count];
        int i = 0;
        for (Vec3[] p : subarrays) {
            for (Vec3 x : p) {
                res[i++] = x;
            }
        }
        return res;
    }

    public static double getLargerDecimultiple(double nb, double multiple) {
        // Computes multiple·10^k with k = ceil(log10(nb/multiple)), e.g. nb 340 with multiple 2.5:
        // ratio 136, log10 ≈ 2.13, k = 3, result 2500. A negative ratio gives NaN, which the int
        // cast turns into 0, returning multiple.
        return multiple * Math.pow(10, (int) Math.ceil(Math.log(nb / multiple) / Math.log(10)));
    }

    public static double getSmallerDecimultiple(double nb, double multiple) {
        // The int cast truncates toward zero. For nb 340 with multiple 2.5 this gives k = 2 and
        // 250, while nb 0.34 (log10 0.136 ≈ −0.87) gives k = 0 and 2.5.
        return multiple * Math.pow(10, (int) (Math.log(nb / multiple) / Math.log(10)));
    }

    public static double clamp(double val, double smallestBound, double biggestBound) {
        // The upper bound is applied last, so when smallestBound exceeds biggestBound the result
        // is biggestBound, e.g. clamp(5, 10, 0) = 0.
        return Math.min(biggestBound, Math.max(val, smallestBound));
    }

    public static float clamp(float val, float smallestBound, float biggestBound) {
        return Math.min(biggestBound, Math.max(val, smallestBound));
    }

    public static boolean approxEqual(double nb1, double nb2, double margin) {
        if (nb1 * nb2 < 0)
            return false;

        // A zero matches only another zero, since a ratio to zero is undefined.
        if (nb1 * nb2 == 0)
            return nb1 == 0 && nb2 == 0;

        double a1 = Math.abs(nb1);
        double a2 = Math.abs(nb2);
        double bigger = Math.max(a1, a2);
        double smaller = Math.min(a1, a2);

        // The test is relative and strict: with margin 0.1, 100 vs 109 gives 1.09 (true) and 100
        // vs 111 gives false.
        return (bigger / smaller) < (margin + 1.);
    }

    public static double min(double... vs) {
        // No arguments give +∞ here and −∞ in max. NaN entries fail the comparisons and are
        // skipped.
        double min = Double.POSITIVE_INFINITY;
        for (double v : vs) {
            if (v < min)
                min = v;
        }
        return min;
    }

    public static double max(double... vs) {
        double max = Double.NEGATIVE_INFINITY;
        for (double v : vs) {
            if (v > max)
                max = v;
        }
        return max;
    }

    public static int getGCD(int a, int b) {
        BigInteger b1 = BigInteger.valueOf(a);
        BigInteger b2 = BigInteger.valueOf(b);
        BigInteger gcd = b1.gcd(b2);
        return gcd.intValue();
    }

    public static int getLCM(int a, int b) {
        // a·b is formed in int before dividing, so it wraps once the product leaves the int range.
        // Two zeros give GCD 0 and an ArithmeticException.
        return a * b / getGCD(a, b);
    }

}
