/*
 * Caches objects by string key, holding each one only through a SoftReference in a HashMap so the
 * garbage collector may reclaim entries when memory runs short. set wraps the value in a
 * CacheValue keyed by the same string, and get unwraps it into a Value carrying that key as its
 * SHA1. A key whose referent has been collected is dropped on its next lookup. All overridden
 * methods synchronize on the instance, so map access is serialized across threads.
 */
package com.bravotec.paplib.filter;

import com.bravotec.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SoftCache extends Cache
{
    public static final String TAG = SoftCache.class.toString();

    /**
     * Bundles the stored object with its key (kept in SHA1) and the inputs for a priority score;
     * get reads only value and SHA1.
     */
    static public class CacheValue
    {
        Object value;
        String SHA1;
        int refCount;

        // Data for an (eventual) replacement policy using a priority

        long memorySize;            // Guessed amount of memory size used by the object
        double computationTime;     // Estimated time to compute the object
        int accessCount = 1;

        public CacheValue(String SHA1, Object value)
        {
            this.SHA1 = SHA1;
            this.value = value;
        }

        public CacheValue(String SHA1, Object value, double computationTime)
        {
            this.SHA1 = SHA1;
            this.value = value;
            this.computationTime = computationTime;
        }

        public CacheValue(String SHA1, Object value, double computationTime, long memorySize)
        {
            this.SHA1 = SHA1;
            this.value = value;
            this.computationTime = computationTime;
            this.memorySize = memorySize;
        }

        /**
         * Computation time times access count, divided by memory size when known: 0.002 s, one
         * access and 1000 bytes give 1.e9 * 0.002 / 1000 = 2000, while a zero size skips the
         * division and gives 2,000,000.
         */
        public double getPriority1()
        {
            if (memorySize == 0)
                return 1.e9 * computationTime * accessCount;
            else
                return 1.e9 * computationTime * accessCount / memorySize;
        }
    }

    protected HashMap<String, SoftReference<CacheValue>> data = new HashMap<String, SoftReference<CacheValue>>();
    protected long maxMemorySize;

    @Override
    public synchronized void clear()
    {
        data.clear();
    }

    @Override
    public synchronized void debugLogContent()
    {
        for (Map.Entry<String, SoftReference<CacheValue>> e : data.entrySet())
        {
            SoftReference<CacheValue> cv = e.getValue();
            CacheValue v = cv.get();
            if (v != null)
                Log.d(TAG, "^^^^^^ " + e.getKey() + " : " + v.value);
        }
    }

    /**
     * No explicit eviction here: entries leave the map only through remove, clear, a replacing
     * set, or get finding a cleared reference.
     */
    @Override
    public synchronized void freeMemory(long maxMemorySize)
    {
    }

    @Override
    public synchronized Value get(String key)
    {
        SoftReference<CacheValue> cv = data.get(key);

        if (cv == null)
            return null;

        CacheValue value = cv.get();

        // The referent was collected, so the stale key is dropped instead of leaving an empty
        // reference in the map.
        if (value == null)
            data.remove(key);

        return value == null
                ? null
                : Value.createWithSHA1(value.value, value.SHA1);
    }

    @Override
    public synchronized void remove(String key)
    {
        data.remove(key);
    }

    @Override
    public synchronized void set(String key, Object value)
    {
        // A fresh SoftReference replaces any earlier entry under the same key.
        data.put(key, new SoftReference<CacheValue>(new CacheValue(key, value)));
    }

    @Override
    public synchronized void set(String key, Object value, double computationTime)
    {
        data.put(key, new SoftReference<CacheValue>(new CacheValue(key, value, computationTime)));
    }

    @Override
    public synchronized void set(String key, Object value, double computationTime, long memorySize)
    {
        data.put(key, new SoftReference<CacheValue>(new CacheValue(key, value, computationTime, memorySize)));
    }
}
