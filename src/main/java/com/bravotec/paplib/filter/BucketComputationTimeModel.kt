package com.bravotec.paplib.filter

import android.util.SparseArray
import com.bravotec.util.SizeCappedList
import java.util.Random

/**
 * Estimates processing time from recent samples grouped into buckets keyed by exact pixel count.
 * It holds at most MAX_BUCKET_COUNT buckets, and each bucket keeps only its last MAX_BUCKET_SIZE
 * samples.
 */
class BucketComputationTimeModel
/**
 * Construct a new Model.

 * @param name                             Name or id for this model.
 * *
 * @param defaultPerPixelProcessingTimeInS Per pixel processing time of last resort, only used if
 * * there are no buckets.
 */
@JvmOverloads constructor(private var name: String, defaultPerPixelProcessingTimeInS: Double = 0.000001) : ComputationTimeModel() {

    // Model Parameters
    private var defaultPerPixelProcessingTimeInS = 0.000001

    // Model State
    private var sampleCount: Int = 0
    private var totalPixelsProcessed: Long = 0
    private var totalTimeInNanos: Long = 0
    private var buckets = SparseArray<Bucket>()

    init {
        // Needed because the field initializer would otherwise leave the constructor argument
        // ignored.
        this.defaultPerPixelProcessingTimeInS = defaultPerPixelProcessingTimeInS
    }

    /**
     * Add a datum to the model.

     * @param pixelCount  Number of pixels that were operated on.
     * *
     * @param timeInNanos Time in nanoseconds needed to operate on those pixels.
     */
    @Synchronized override fun addDataPoint(pixelCount: Int, timeInNanos: Long) {
        // 1 - Update Global stats
        totalPixelsProcessed += pixelCount.toLong()
        totalTimeInNanos += timeInNanos
        ++sampleCount

        // 2 - See if we already have a bucket for this pixelCount and fetch that bucket
        var bucket: Bucket? = buckets.get(pixelCount)

        // 3 - If we don't already have a bucket for this pixelCount, we need to create one.
        if (bucket == null) {
            // if already at maximum capacity in the number of buckets
            if (buckets.size() >= MAX_BUCKET_COUNT) {
                // Eviction runs before the new bucket is put, so the bucket just created can never
                // be the one removed.
                removeOneBucket()// then remove a random bucket
            }// Now there is room in the buckets collection
            // so make a new bucket for this pixelCount and add it into the collection
            bucket = Bucket(pixelCount)
            buckets.put(pixelCount, bucket)
        }

        // 4 - Update the bucket (if not already, it is now guaranteed to exist in 'buckets')
        // Add the sample; if the list overflows, the oldest sample is removed and returned
        val sample = bucket.samples.addAndGetRemoved(Sample(pixelCount, timeInNanos))

        // 5 - Update stats for that particular bucket
        // If a sample was removed we need to subtract its pixels processed and time.
        bucket.totalPixelsProcessed += (pixelCount - (sample?.pixelsProcessed ?: 0)).toLong()
        // Subtracting the evicted sample keeps the bucket totals equal to the sum of the samples
        // still listed. For example, ten samples of 100 px total 1000; adding an eleventh of 100
        // px evicts one of 100, so the total stays 1000.
        bucket.totalTimeInNanos += timeInNanos - (sample?.timeInNanos ?: 0L)
    }


    /**
     * Estimate the computation time in seconds for this particular amount of pixels.

     * * If there are no buckets, the default per pixel processing time is used.
     * * Otherwise the estimate uses the bucket with the closest pixel count.
     * * If that bucket is more than 4x slower than the global average, the bucket
     * * is removed and the global average is used instead.

     * @param pixelCount Number of pixels to process.
     */
    @Synchronized override fun getComputationTimeEstimate(pixelCount: Int): Double {
        // 1 - There are no buckets, so we use the built-in constant
        if (buckets.size() == 0) {
            return defaultPerPixelProcessingTimeInS * pixelCount
        }

        // 2 - Compute the global average time for this pixel count
        // pixel count scaled to convert nanoseconds into seconds
        val pixelSeconds = pixelCount * 1e-9
        // Example: 2e9 ns over 1e6 px with pixelCount 500000 gives pixelSeconds 5e-4, so 2e9 *
        // 5e-4 / 1e6 = 1.0 s.
        val globalAveTimeIns = totalTimeInNanos * pixelSeconds / totalPixelsProcessed

        // 3 - Find the closest bucket
        var bestBucketKey = pixelCount
        // An exact key match skips the scan. SparseArray keys are ascending and the test below is
        // strict, so on a tie the smaller key wins.
        var bestBucket = buckets.get(pixelCount)
        if (bestBucket == null) {
            var bestBucketKeyDist = Integer.MAX_VALUE
            for (i in 0..buckets.size() - 1) {
                val bucketKey = buckets.keyAt(i)
                val bucketKeyDist = Math.abs(bucketKey - pixelCount)
                if (bucketKeyDist < bestBucketKeyDist) {
                    bestBucket = buckets.get(bucketKey)
                    bestBucketKey = bucketKey
                    bestBucketKeyDist = bucketKeyDist
                }
            }
        }
        // 4 - Compute the average time for the bucket
        val bucketAveTimeIns = pixelSeconds * bestBucket!!.totalTimeInNanos / bestBucket.totalPixelsProcessed

        // 5 - If this bucket is more than 4x slower than the global ave, drop it and use the global ave.
        if (globalAveTimeIns * 4 < bucketAveTimeIns) {
            // Only the bucket goes. Its samples stay in the global totals, which addDataPoint only
            // ever increases.
            buckets.remove(bestBucketKey) // remove the prejudice bucket
            return globalAveTimeIns
        }
        return bucketAveTimeIns
    }


    // Precondition: buckets is non-empty, since nextInt(0) throws. Calling it from addDataPoint is
    // fine because the lock is reentrant.
    @Synchronized protected fun removeOneBucket() {
        val keyPlace = rnd.nextInt(buckets.size())
        val bucketPixelCount = buckets.keyAt(keyPlace)
        buckets.delete(bucketPixelCount)
    }


    data class Bucket(var pixelCount: Int = 0,
                      var totalPixelsProcessed: Long = 0,
                      var totalTimeInNanos: Long = 0,
                      var samples: SizeCappedList<Sample> = SizeCappedList(MAX_BUCKET_SIZE)
    )

    data class Sample(var pixelsProcessed: Int = 0,
                      var timeInNanos: Long = 0)

    companion object {
        /**
         * MAX_BUCKET_SIZE is read only when a Bucket is created, so changing it leaves existing
         * buckets' caps as they were.
         */
        var MAX_BUCKET_COUNT = 5
            private set
        var MAX_BUCKET_SIZE = 10
            private set
        /**
         * One Random is shared by every model instance.
         */
        val rnd = Random()
        val TAG = BucketComputationTimeModel::class.java.toString()
    }
}
