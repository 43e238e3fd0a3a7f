/*
 * Accumulates elapsed nanoseconds per label in a map and times one label at a time: start(label)
 * closes the running label by adding its elapsed time, then begins the new one. The first start
 * also records an overall start time, which debugTotals compares with the sum over all labels.
 * Readers convert the stored totals to milliseconds or seconds and log them through Log.d with an
 * optional prefix.
 */
package com.bravotec.util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Utility to measure intervals, accumulating elapsed time per label.
 * Starting a new label stops the current one.
 */
public class Chrono
{
    public static final String TAG = Chrono.class.toString();
    public static final String DEFAULT = "default";

    /**
     * Totals in nanoseconds; a label with no entry reads as 0.
     */
    protected HashMap<String, Long> timePerLabel = new HashMap<String, Long>();
    protected String currentLabel;
    protected long labelStartTime = 0;
    /**
     * Zero stands for not started yet; reset() leaves this value unchanged.
     */
    protected long absoluteStartTime = 0;
    protected String prefix = "";

    protected DecimalFormat df1 = new DecimalFormat("#.#");
    protected DecimalFormat df2 = new DecimalFormat("#.##");
    protected DecimalFormat df3 = new DecimalFormat("#.###");

    public Chrono()
    {
    }

    public Chrono(String label)
    {
        start(label);
    }

    public void debugTotals()
    {
        long total = System.nanoTime() - absoluteStartTime;

        long sum = 0;
        for (String label: timePerLabel.keySet())
        {
            sum += timePerLabel.get(label);
        }

        // Logs only when labelled time covers less than about 91% of the time since the first
        // start; e.g. 100 ms elapsed and 90 ms summed gives 99 < 100, so it is logged.
        if (sum*1.1 < total)
        {
            Log.d(TAG, "Chrono mismatched sums! (" + df2.format(total*1e-6f) + ")");
            logAll(TAG);
        }
    }

    public long getAndReset(String label)
    {
        return reset(label);
    }

    public float getMs()
    {
        return getMs(DEFAULT);
    }

    public float getMs(String label)
    {
        // E.g. 2,500,000 ns becomes 2.5 ms.
        return getNs(label) * 1e-6f;
    }

    public String getMsFormatted1(String label)
    {
        return df1.format(getMs(label));
    }

    public String getMsFormatted2(String label)
    {
        return df2.format(getMs(label));
    }

    public String getMsFormatted3(String label)
    {
        return df3.format(getMs(label));
    }

    public long getNs()
    {
        return getNs(DEFAULT);
    }

    public long getNs(String label)
    {
        Long totalTime = timePerLabel.get(label);
        return totalTime == null ? 0 : totalTime;
    }

    public float getS()
    {
        return getS(DEFAULT);
    }

    public float getS(String label)
    {
        return 1e-9f * getNs(label);
    }

    public void log(String tag, String label)
    {
        Log.d(tag, prefix + label + ": " + getMsFormatted2(label));
    }

    public void logAll(String tag)
    {
        long total = 0;
        for (String label : timePerLabel.keySet())
        {
            log(tag, label);
            total += getNs(label);
        }
        Log.d(tag, "TOTAL: " + df2.format(total*1e-6f));
    }

    /**
     * @param label label whose accumulated time is removed
     * @return the accumulated nanoseconds for the label, or 0 if none
     */
    public long reset(String label)
    {
        Long v = timePerLabel.remove(label);
        return v == null ? 0 : v;
    }

    public void reset()
    {
        timePerLabel.clear();
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public void start()
    {
        start(DEFAULT);
    }

    public void start(String label)
    {
        // Any earlier start means a label is running, so its time is added before switching; on
        // the very first start there is nothing to stop.
        if (absoluteStartTime != 0l) {
            stop();
        }

        currentLabel = label;
        long time = System.nanoTime();
        labelStartTime = time;
        if (absoluteStartTime == 0)
        {
            absoluteStartTime = time;
        }
    }

    public void stop()
    {
        long t2 = System.nanoTime();
        if (currentLabel != null)
        {
            Long acc = timePerLabel.get(currentLabel);
            if (acc == null) acc = 0l;
            // Adds to the label's total rather than replacing it, so repeated starts of one label
            // are summed.
            acc += t2-labelStartTime;
            timePerLabel.put(currentLabel, acc);
        }
        else
        {
            Log.d(TAG, "Chrono stopping when no task was started");
        }
    }
}
