/*
 * Caches objects by string key in a plain HashMap with strong references, recording an estimated
 * memory size per entry so debugLogContent can report the total. Unless the caller passes a size,
 * set computes one with UsageCache.estimateMemorySize. get wraps the stored object in a Value
 * tagged with its key as SHA1. freeMemory ignores its limit and empties the whole map. All
 * overridden methods synchronize on the instance.
 */
package com.bravotec.paplib.filter;

import android.graphics.Bitmap;

import com.bravotec.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TestCache extends Cache
{
    public static final String TAG = TestCache.class.toString();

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
         * Same score as computation time times access count, scaled by 1.e9 and divided by memory
         * size when it is non-zero.
         */
        public double getPriority1()
        {
            if (memorySize == 0)
                return 1.e9 * computationTime * accessCount;
            else
                return 1.e9 * computationTime * accessCount / memorySize;
        }
    }

    /**
     * Counts four bytes per pixel plus 100 bytes of overhead for a Bitmap, so 100 x 50 gives 100 *
     * 50 * 4 + 100 = 20,100; any other object, including null, counts as 8 bytes.
     */
    static public long estimateMemorySize(Object o)
    {
        if (o instanceof Bitmap)
        {
            Bitmap bmp = (Bitmap) o;
            return (long) (bmp.getWidth() * bmp.getHeight() * 4 + 100);
        }
        else
            return 8;
    }

    protected HashMap<String, CacheValue> data = new HashMap<String, CacheValue>();
    protected long maxMemorySize;

    @Override
    public synchronized void clear()
    {
        data.clear();
    }

    @Override
    public synchronized void debugLogContent()
    {
        Log.d(TAG, "^^^^^^ Cache entries: " + data.size());
        long sz = 0;

        Iterator<Map.Entry<String, CacheValue>> it = data.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, CacheValue> e = it.next();
            CacheValue cv = e.getValue();
            // Sums the estimates stored at set time, not measured sizes.
            sz += cv.memorySize;
        }

        Log.d(TAG, "^^^^^^ Cache size: " + sz);
    }

    @Override
    public synchronized void freeMemory(long maxMemorySize)
    {
        // The limit argument is ignored; every entry is dropped regardless of size or priority.
        data.clear();
    }

    @Override
    public synchronized Value get(String key)
    {
        CacheValue cv = data.get(key);
        if (cv == null)
            return null;

        CacheValue value = cv;

        if (value == null)
        {
            data.remove(key);
            return null;
        }

        return Value.createWithSHA1(value.value, value.SHA1);
    }

    @Override
    public synchronized void remove(String key)
    {
        data.remove(key);
    }

    @Override
    public synchronized void set(String key, Object value)
    {
        // With no computation time given, the entry records zero plus a size estimated from the
        // value's type.
        data.put(key, new CacheValue(key, value, 0, UsageCache.estimateMemorySize(value)));
    }

    @Override
    public synchronized void set(String key, Object value, double computationTime)
    {
        data.put(key, new CacheValue(key, value, computationTime, UsageCache.estimateMemorySize(value)));
    }

    @Override
    public synchronized void set(String key, Object value, double computationTime, long memorySize)
    {
        // The caller's memorySize is stored as given, without any estimate.
        data.put(key, new CacheValue(key, value, computationTime, memorySize));
    }
}
