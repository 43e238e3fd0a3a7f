package com.bravotec.paplib.filter;

/**
 * Estimates a filter's computation time from the pixel count, learnt from measured runs.
 */
public abstract class ComputationTimeModel {

    public abstract void addDataPoint(int pixelCount, long timeInNanos);

    /** Estimated time in seconds for pixelCount pixels. */
    public abstract double getComputationTimeEstimate(int pixelCount);
}
