/*
 * Caches computed objects by string key in a HashMap and evicts the lowest-scoring entries when
 * their estimated total size exceeds a limit. An entry's score combines computation time, access
 * count, estimated size and recency since its last get. Callers can add a special priority per
 * key, and it is reapplied whenever that key is stored again. freeMemory scores a snapshot under
 * the lock, sorts it outside the lock, then removes entries under the lock again.
 * startGarbageCollection repeats that every few seconds on a background thread until
 * stopGarbageCollection clears the thread field.
 */
package com.bravotec.paplib.filter;

import android.graphics.Bitmap;

import com.bravotec.util.Counter;
import com.bravotec.util.Log;
import com.bravotec.util.MinMaxTracker;
import com.bravotec.util.Pair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class UsageCache extends Cache
{
    public static final String TAG = UsageCache.class.toString();

    /**
     * Per-key record: the stored object, its key (kept in SHA1), a reference count that shields it
     * from eviction while positive, optional tags for grouped logging, and the scoring inputs.
     */
    static public class CacheValue
    {
        Object value;
        String SHA1;
        int refCount;
        double specialPriority = 0.0;
        HashMap<String, String> tags;

        // Data for an (eventual) replacement policy using a priority

        long memorySize;            // Guessed amount of memory size used by the object
        double computationTime;     // Estimated time to compute the object
        int accessCount = 1;
        /**
         * Set at construction and refreshed by get, not by silentGet; it drives the recency
         * factor.
         */
        long lastAccessTimeInMs = 0;

        public CacheValue(String SHA1, Object value)
        {
            this.SHA1 = SHA1;
            this.value = value;
            lastAccessTimeInMs = System.currentTimeMillis();
        }

        public CacheValue(String SHA1, Object value, double computationTime)
        {
            this.SHA1 = SHA1;
            this.value = value;
            this.computationTime = computationTime;
            lastAccessTimeInMs = System.currentTimeMillis();
        }

        public CacheValue(String SHA1, Object value, double computationTime, long memorySize)
        {
            this.SHA1 = SHA1;
            this.value = value;
            this.computationTime = computationTime;
            this.memorySize = memorySize;
            lastAccessTimeInMs = System.currentTimeMillis();
        }

        /**
         * Higher means more worth keeping. Recency is 1 within a second of last use, then
         * 1/seconds, so 4 s after access with computationTime 0.5, one access and 20,100 bytes:
         * 0.5 * (1e6 / 20100) * 0.25 ≈ 6.22, plus specialPriority. Elapsed time comes from the
         * static currentTimeInMs, so it must be refreshed before scoring.
         */
        public double getPriority1()
        {
            double secondsSinceLastUse = 0.001 * (currentTimeInMs - lastAccessTimeInMs);
            double recency = (secondsSinceLastUse < 1.0) ? 1.0 : (1.0 / secondsSinceLastUse);

            double prio;
            // Zero size means no estimate, so the size term is left out rather than divided by.
            if (memorySize == 0)
                prio = 1.0 * computationTime * accessCount * recency;
            else
                prio = computationTime * accessCount * (1.e6 / memorySize) * recency;
            return specialPriority + prio;
        }
    }

    /**
     * Four bytes per pixel plus 100 of overhead (100 x 50 gives 20,100), a ScaledBitmap is sized
     * by its inner bitmap, and anything else, including null, counts as 8.
     */
    static public long estimateMemorySize(Object o)
    {
        if (o instanceof Bitmap)
        {
            Bitmap bmp = (Bitmap) o;
            return (long) (bmp.getWidth() * bmp.getHeight() * 4 + 100);
        }
        else if (o instanceof ScaledBitmap)
        {
            ScaledBitmap scaledBmp = (ScaledBitmap) o;
            Bitmap bmp = scaledBmp.bitmap;
            return (long) (bmp.getWidth() * bmp.getHeight() * 4 + 100);
        }
        else
            return 8;
    }

    protected static final int GC_SLEEP_TIME = 3000;
    protected Comparator<CacheValue> prioritizor = new Comparator<CacheValue>()
    {
        @Override
        public int compare(CacheValue x, CacheValue y)
        {
            return Double.compare(x.getPriority1(), y.getPriority1());
        }
    };
    /**
     * Special priorities by key, kept even for keys not yet cached so that a later set picks them
     * up.
     */
    protected HashMap<String, Double> specialPriorities = new HashMap<String, Double>();
    protected HashMap<String, CacheValue> data = new HashMap<String, CacheValue>();
    /**
     * Static clock shared by all instances: a refresh by any instance changes how every instance
     * scores recency.
     */
    public static long currentTimeInMs;
    protected long maxMemorySize;
    /**
     * Non-null while a collector thread should run; the running thread exits once this no longer
     * refers to it.
     */
    protected Thread gcThread = null;

    public UsageCache(long maxMemorySize)
    {
        this.maxMemorySize = maxMemorySize;
    }

    @Override
    public synchronized void addTag(String key, String tagName, String tagValue)
    {
        // Tags attach only to an entry already present; for a missing key nothing is stored or
        // remembered.
        CacheValue cv = getCachedValue(key);
        if (cv == null)
            return;

        if (cv.tags == null)
            cv.tags = new HashMap<String, String>();
        cv.tags.put(tagName, tagValue);
    }

    @Override
    public synchronized void clear()
    {
        data.clear();
    }

    /**
     * Clears both the values on current entries and the pending map, so later sets also start at
     * zero.
     */
    public synchronized void clearSpecialPriorities()
    {
        for (CacheValue cv : data.values())
            cv.specialPriority = 0.0;
        specialPriorities.clear();
    }

    @Override
    public synchronized void debugLogContent()
    {
        Log.d(TAG, "^^^^^^ cache entries: " + data.size());
        for (Map.Entry<String, CacheValue> e : data.entrySet())
        {
            CacheValue cv = e.getValue();
            Log.d(TAG, "^^^^^^ cache " + e.getKey() + "(" + cv.refCount + ") : " + cv.value);
        }

        long sz = 0;
        for (Map.Entry<String, CacheValue> e : data.entrySet())
        {
            sz += e.getValue().memorySize;
        }
        Log.d(TAG, "^^^^^^ cache size: " + sz);
    }

    /**
     * Groups entries by the values of the named tags joined with dots (tags with values x and y
     * give "x.y."), then logs count and priority range per group, listing special-priority entries
     * individually. A tagged entry lacking every named tag falls into the empty-string group.
     */
    public synchronized void debugLogContentByTag(String... tags)
    {
        currentTimeInMs = System.currentTimeMillis();
        DecimalFormat df = new DecimalFormat("#.#####");

        Log.d(TAG, "^^^^^^ Cache entries: " + data.size());
        Counter<String> counter = new Counter<String>();
        MinMaxTracker<String, Double> trackers = new MinMaxTracker<String, Double>();
        int numSpecials = 0;

        for (Map.Entry<String, CacheValue> e : data.entrySet())
        {
            CacheValue cv = e.getValue();
            String str;
            if (cv.tags == null)
                str = "untagged";
            else
            {
                str = "";
                for (String tagKey : tags)
                {
                    String tagValue = cv.tags.get(tagKey);
                    if (tagValue != null)
                        str += tagValue + ".";
                }
            }

            counter.inc(str);

            double prio = cv.getPriority1();
            trackers.track(str, prio);

            if (cv.specialPriority != 0.0)
            {
                numSpecials++;
                Log.d(TAG, "^^^^^^ " + str + " SPECIAL=" + cv.specialPriority + " priority=" + cv.getPriority1());
            }
        }

        ArrayList<String> sortedKeys = counter.getLabels();
        Collections.sort(sortedKeys);
        for (String str : sortedKeys)
        {
            Log.d(TAG, "^^^^^^ " + str + " " + counter.get(str) + " : " + df.format(trackers.getMin(str)) + "-" + df.format(trackers.getMax(str)));
        }

        long sz = 0;
        for (Map.Entry<String, CacheValue> e : data.entrySet())
        {
            sz += e.getValue().memorySize;
        }
        Log.d(TAG, "^^^^^^ Cache size: " + sz + " /// special priority count: " + numSpecials);
    }

    /**
     * Turns a fraction of the configured limit into a byte target: a limit of 1,000,000 with 0.25
     * trims the cache to 250,000.
     */
    @Override
    public void freeMemory(float freeFraction)
    {
        freeMemory((long) (maxMemorySize * freeFraction));
    }

   /**
    * Not synchronized as a whole: the lock is held only for the snapshot and for the removal, so
    * other threads can use the cache during the sort.
    */
   @Override
    public void freeMemory(long maxMemorySize)
    {
        try
        {
            currentTimeInMs = System.currentTimeMillis();
            long startTimeInNs = System.nanoTime();

            ArrayList<Pair<CacheValue, Double>> toSort = new ArrayList<Pair<CacheValue, Double>>(data.size());
            // Each score is computed once here and stored with its record, so the sort compares
            // fixed numbers even if access times change meanwhile.
            synchronized (this)
            {
                for (CacheValue cv : data.values())
                {
                    toSort.add(new Pair<CacheValue, Double>(cv, cv.getPriority1()));
                }
            }

            long midTimeInNs = System.nanoTime();

            Collections.sort(toSort, new Comparator<Pair<CacheValue, Double>>()
            {
                @Override
                public int compare(Pair<CacheValue, Double> x, Pair<CacheValue, Double> y)
                {
                    return Double.compare(x.right, y.right);
                }
            });

            long midTimeInNs2 = System.nanoTime();

            // Total estimated size of the snapshot, counted down toward the limit as entries are
            // removed.
            long s2 = 0;
            for (Pair<CacheValue, Double> o : toSort)
                s2 += o.left.memorySize;

            long removedSize = 0;
            int numRemoved = 0;
            int numTotalBitmaps = 0;
            int numTinyBitmaps = 0;
            long totalSize = 0;
            synchronized (this)
            {
                // Lowest priority first; entries still referenced are kept
                for (Pair<CacheValue, Double> o : toSort)
                {
                    CacheValue cv = o.left;
                    // Skips the rest once the total fits, keeps referenced entries, and ignores
                    // records replaced or removed since the snapshot. With a total of 300, a 200
                    // limit and lowest-priority sizes 50 then 80, removing both leaves 170, and
                    // all later entries stay.
                    if (s2 <= maxMemorySize || cv.refCount > 0 || data.get(cv.SHA1) != cv)
                        continue;

                    data.remove(cv.SHA1);
                    s2 -= cv.memorySize;
                    removedSize += cv.memorySize;
                    numRemoved++;
                }

                for (Map.Entry<String, CacheValue> e : data.entrySet())
                {
                    CacheValue cv = e.getValue();
                    if (cv.value instanceof Bitmap || cv.value instanceof ScaledBitmap)
                    {
                        numTotalBitmaps++;
                        if (cv.memorySize < 100)
                            numTinyBitmaps++;
                    }

                    totalSize += cv.memorySize;
                }
            }

            long endTimeInNs = System.nanoTime();

            if (numRemoved > 0)
            {
                Log.d(TAG, "******************************* freeMemory took " + (1.0e-6 * (endTimeInNs - startTimeInNs)) + "ms. Sort: " + (1.0e-6 * (midTimeInNs2 - midTimeInNs)) + "ms. Remove: " + (1.0e-6 * (endTimeInNs - midTimeInNs2)) + "ms.");

                Log.d(TAG, "******************************* freeMemory removed " + numRemoved + " objects total " + removedSize + " objects stored: " + data.size() + " bitmap count: " + numTotalBitmaps + " tiny: " + numTinyBitmaps + " totalMem="+totalSize);

                // The total can stay over the limit when referenced or replaced entries could not
                // be removed.
                if (s2 > maxMemorySize)
                {
                    Log.d(TAG, "*********!!!!!!!!!!!!!!!!!!!!!!!! freeMemory failed memSize=" + s2 + " vs " + maxMemorySize);
                }
            }
        }
        catch (OutOfMemoryError ex)
        {
            // Running out of memory while snapshotting or sorting drops every entry and special
            // priority at once.
            synchronized (this)
            {
                data.clear();
                specialPriorities.clear();
            }
            Log.d(TAG, "******************************* freeMemory clear all because of OutOfMemoryError");
        }
    }

    @Override
    public synchronized Value get(String key)
    {
        // Only get refreshes the access time, which raises recency in later scoring.
        CacheValue cv = getCachedValue(key);
        Value value = (cv == null)
                ? null
                : Value.createWithSHA1(cv.value, cv.SHA1);
        if (cv != null)
            cv.lastAccessTimeInMs = System.currentTimeMillis();
        return value;
    }

    public synchronized CacheValue getCachedValue(String key)
    {
        return data.get(key);
    }

    @Override
    public synchronized void remove(String key)
    {
        data.remove(key);
    }

    public synchronized void removeSpecialPriority(String key)
    {
        specialPriorities.remove(key);
        CacheValue cv = getCachedValue(key);
        if (cv != null)
            cv.specialPriority = 0.0;
    }

    @Override
    public synchronized void set(String key, Object value)
    {
        set(key, value, 0.0, estimateMemorySize(value));
    }

    @Override
    public synchronized void set(String key, Object value, double computationTime)
    {
        set(key, value, computationTime, estimateMemorySize(value));
    }

    @Override
    public synchronized void set(String key, Object value, double computationTime, long memorySize)
    {
        // A fresh record replaces any earlier one, resetting tags, refCount, access count and
        // access time.
        CacheValue cv = new CacheValue(key, value, computationTime, memorySize);
        // A special priority registered earlier, even before the key was cached, carries onto the
        // new record.
        Double specialPriority = specialPriorities.get(key);
        if (specialPriority != null)
            cv.specialPriority = specialPriority;
        data.put(key, cv);
    }

    public synchronized void setSpecialPriority(String key, double prio)
    {
        // Kept in the map as well as on the current entry, so a later set of the same key keeps
        // it.
        specialPriorities.put(key, prio);

        CacheValue cv = getCachedValue(key);
        if (cv != null)
            cv.specialPriority = prio;
    }

    /**
     * Same lookup as get but leaves the access time untouched, so peeking does not make an entry
     * look recently used.
     */
    public synchronized Value silentGet(String key)
    {
        CacheValue cv = getCachedValue(key);
        return (cv == null)
                ? null
                : Value.createWithSHA1(cv.value, cv.SHA1);
    }

    @Override
    public void startGarbageCollection()
    {
        synchronized (this)
        {
            // A new thread starts only while the field is null; repeated calls while one runs do
            // nothing.
            if (gcThread == null)
            {
                gcThread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        // Each pass trims to half the configured limit, and the check comes after
                        // each pass, so a stop during the sleep still lets one more freeMemory
                        // run.
                        while (gcThread == this)
                        {
                            try
                            {
                                Thread.sleep(GC_SLEEP_TIME);
                            }
                            catch (InterruptedException e1)
                            {
                                // An interrupt only cuts the sleep short; the pass still runs and
                                // the loop continues.
                                e1.printStackTrace();
                            }

                            freeMemory(maxMemorySize / 2);
                        }

                        Log.d(TAG, "================== GC stopped");
                    }
                };
                gcThread.start();
                Log.d(TAG, "================== GC Thread started");
            }
        }
    }

    @Override
    public void stopGarbageCollection()
    {
        synchronized (this)
        {
            // Clearing the field is the only stop signal; the old thread ends after its current
            // pass, and a later start may launch a new one before then.
            gcThread = null;
            Log.d(TAG, "================== stopping GC");
        }
    }

}
