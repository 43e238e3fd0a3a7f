package com.bravotec.util;

public class Easing {


    /**
     * Quadratic ease-in/ease-out from {@code from} to {@code to} over {@code totaltime}.
     */
    public static float easeInOutQuad(final float timeslice, final float from, final float to, final float totaltime) {
        float change = to - from;
        // f runs from 0 to 2 over the animation; values below 1 are the accelerating first half.
        float f = timeslice / (totaltime / 2f);
        if (f < 1f) {
            return change / 2f * f * f + from;
        }
        // Shifts the second half to 0..1; at the midpoint f becomes 0 and the result is from +
        // change/2, matching the first half.
        f -= 1f;
        return -change / 2f * (f * (f - 2f) - 1f) + from;
    }


    /**
     * Eases into the taper area, moves linearly through the middle, then eases out towards the end.
     *
     * @param timeslice the time elapsed since the start of the animation (must be between 0 and totaltime, inclusive)
     * @param from      the start value
     * @param to        the finish value
     * @param totaltime the total time
     * @param taper     the ease-into (and ease-out of) factor, as a percentage (0..1 inclusive).
     * @return the calculated value
     */
    public static float easeInOutQuad(final float timeslice, final float from, final float to, final float totaltime,
                                      final float taper) {
        float diff = (to - from);
        // Without this branch s would be 0 and the slope a below would divide by zero.
        if (taper == 0f) {
            // linear spacing
            return from + ((to - from) * (timeslice / totaltime));
        }
        float t = 1.0f - taper;    // the end of the taper, as a fraction of the total time
        float s = taper;  // taper as a fraction of the total time
        // With totaltime 1 and taper 0.25: s = 0.25 and a = 1/(2*0.1875) ≈ 2.667, so both
        // neighbouring branches give 0.1667 at v = 0.25 and 0.8333 at v = 0.75.
        float a = (1.0f / (2.0f * (s - (s * s)))); // ease steepness of left and right slopes
        float v = (timeslice / totaltime);  // value of input parameter as a fraction of the total time
        if (v < taper) {
            // get "v" as a value representing how far we have traversed into the taper
            return from + (diff * (a * v * v));
        } else if (v > t) {
            // get "v" as a value representing how far we have traversed into the end-taper
            v = (1.0f - v);
            return to + (diff * (-a * v * v));
        } else {
            // linear middle part, continuing from the end of the beginning taper
            float output = (a * s * s) + ((v - s) * 2f * a * s);
            return from + ((to - from) * output);
        }
    }


    //t: current time, b: beginning value, c: end value, d: duration
    public static float easeInOutQuart(final float t, final float b, final float c, final float d) {
        float change = c - b;
        float f = (t / (d / 2f));
        if (f < 1f) {
            return change / 2f * f * f * f * f + b;
        }
        // f -= 2 runs before the multiplications; at t = d it makes f 0, giving change + b = c.
        return ( -change / 2f) * ( (f -= 2f) * f * f * f - 2f) + b;
    }


    /**
     * @param t timeslice -- should be between 0 and d, inclusive.
     * @param b value at beginning
     * @param c value at end
     * @param d overall period
     * @return value at time t
     */
    public static float easeInQuad(final float t, final float b, final float c, final float d) {
        float v = t / d;
        return (c - b) * v * v + b;
    }

    public static float easeOutQuad(final float t, final float b, final float c, final float d) {
        float v = t / d;
        // At v = 0.5 the result is b + 0.75 * (c - b); at v = 1 it is c.
        return -(c - b) * v * (v - 2) + b;
    }


    public static void main(final String[] argv) {

        float time = 0f;
        while (time <= 1f) {
            float n = Easing.easeInOutQuad(time, 0f, 1f, 1f, 0.25f);
            System.err.println(time + ": " + n);
            // Repeated float addition of 0.025 drifts, so the last sample may land just short of 1
            // or skip it.
            time += 0.025f;
        }

        time = 0f;
        while (time <= 0.25f) {
            float n = Easing.easeOutQuad(time, 0.75f, 1f, 0.25f);
            System.err.println("quad " + time + ": " + n);
            time += 0.025f;
        }
    }

}
