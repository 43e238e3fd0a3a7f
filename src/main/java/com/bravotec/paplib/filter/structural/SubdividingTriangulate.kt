/*
 * Builds a triangle mesh over an image by repeated edge splitting, then paints each triangle with
 * its sampled average colour. The outer filter hands its input bitmap to AlgoSmoothEdgeMap, which
 * starts from two triangles covering the image. Each iteration takes the segment with the highest
 * measure, splits it at its midpoint, and lets positionCenter move that new shared vertex. The new
 * segments are then re-inserted by measure. Segments and triangles refer to each other and to
 * shared PointF vertices by identity, so moving one PointF moves every triangle that uses it. All
 * random sampling draws from one companion Random, which is reseeded whenever an Algo is
 * constructed.
 */
package com.bravotec.paplib.filter.structural

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageTransform
import com.bravotec.paplib.filter.Value
import com.bravotec.util.Bitmaps
import com.bravotec.util.Collections
import com.bravotec.util.Log

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.Random

/**
 * Image filter whose eval runs an AlgoSmoothEdgeMap subdivision on the source bitmap and returns
 * its rendered result bitmap.
 */
class SubdividingTriangulate : ImageTransform() {

    /**
     * Builds the mesh, runs the requested number of split iterations, draws it, and returns the
     * new ARGB_8888 bitmap; the source bitmap is only read.
     */
    @Throws(EvalException::class)
    override fun eval(
        task: Task, source: Bitmap, sx: Float, sy: Float,
        args: HashMap<String, Value>, sha1sig: String, evalContext: EvalContext
    ): Bitmap? {
        // Defaults to 10 splits when no "iterations" argument is present; 0 leaves the initial two
        // triangles.
        val iterations = Filter.getInt("iterations", args, 10)

        // No gradient map is passed, so the algorithm works from the source pixels alone.
        val map = AlgoSmoothEdgeMap(source, null, evalContext)
        map.run(iterations)
        map.draw()
        return map.result
    }

    /**
     * The registered name differs from the class name and is what callers look the filter up by.
     */
    override fun getName(): String {
        return "subdividing_polygonize"
    }

    /**
     * Copies by creating a fresh instance and letting copyChildren transfer the argument children.
     */
    override fun copy(): Filter {
        val f = SubdividingTriangulate()
        copyChildren(f)
        return f
    }

    /**
     * Mesh edge between two PointF vertices, with lazily cached midpoint, length and
     * algorithm-specific measure.
     */
    class Segment {
        internal var a: PointF
        internal var b: PointF
        /**
         * Triangles bordering this edge: one for an image-border edge, two for an interior edge.
         * split and splitTriangles assign these arrays or overwrite their entries, and most
         * methods dereference it with !!, so it must be set before use.
         */
        internal var triangles: Array<Triangle>? = null

        /**
         * Cached midpoint, created once and never cleared by invalidate; splitTriangles uses this
         * same object as the new vertex, which positionCenter then moves.
         */
        internal var centerValue: PointF? = null

        /**
         * Cached length and cached score; both must be cleared through invalidate whenever an
         * endpoint PointF is moved, otherwise stale values are returned.
         */
        internal var normValue: Float? = null
        internal var measure: Float? = null

        constructor(a: PointF, b: PointF) {
            this.a = a
            this.b = b
        }

        /**
         * Returns the same PointF object on every call after the first, so all segments built from
         * it share one vertex.
         */
        val center: PointF

            get() {
                if (centerValue == null) {
                    centerValue = PointF((a.x + b.x) / 2, (a.y + b.y) / 2)
                }
                return centerValue as PointF
            }

        /**
         * Euclidean length, computed once and reused until invalidate; for example (0,0)-(3,4)
         * gives 5.
         */
        val norm: Float

            get() {
                if (normValue == null) {
                    val dx = a.x - b.x
                    val dy = a.y - b.y
                    normValue = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                }
                return normValue!!
            }

        /**
         * Identity search in the adjacent-triangle array; it is used to check that a triangle's
         * side lists that triangle back.
         */
        fun inTriangle(triangle: Triangle): Boolean {
            for (t in triangles!!) {
                if (t === triangle) {
                    return true
                }
            }
            return false
        }

        /**
         * Intersects the two infinite lines, then keeps the crossing only if its projection falls
         * within both segments; parallel or collinear lines give false.
         */
        fun intercepts(other: Segment): Boolean {
            val itscp = getLineIntersection(this, other) ?: return false
            return segmentContains(this, itscp) && segmentContains(other, itscp)
        }

        /**
         * Clears only length and measure; centerValue stays, so a moved endpoint does not update a
         * previously computed midpoint.
         */
        fun invalidate() {
            measure = null
            normValue = null
        }

        override fun toString(): String {
            return "(" + a.x + ", " + a.y + ")-(" + b.x + ", " + b.y + ")"
        }

        companion object {
            /**
             * Linear interpolation from a (k = 0) to b (k = 1); for example a(0,0), b(8,4), k =
             * 0.25 gives (2,1).
             */
            fun get(a: PointF, b: PointF, k: Float): PointF {
                val d = 1 - k
                return PointF(a.x * d + b.x * k, a.y * d + b.y * k)
            }
        }
    }

    /**
     * Mesh triangle that keeps both its three sides and its three vertices. Vertex comparisons
     * throughout use identity (===), so adjacent triangles must share the very same PointF
     * objects.
     */
    class Triangle {
        var u: Segment
        var v: Segment
        var w: Segment

        var a: PointF
        var b: PointF
        var c: PointF

        internal var areaValue: Float? = null

        /**
         * Takes a and b from u and c from the endpoint of v not shared with u. This needs v to
         * share exactly one vertex with u; w is stored but not consulted.
         */
        constructor(u: Segment, v: Segment, w: Segment) {
            this.u = u
            this.v = v
            this.w = w
            a = u.a
            b = u.b

            c = if (v.a === u.a || v.a === u.b) v.b else v.a
        }

        /**
         * Barycentric point-in-triangle test relative to a. Points on the b–c edge (u + v = 1)
         * count as outside. Collinear vertices make the denominator zero.
         */
        fun contains(p: PointF): Boolean {
            // Compute vectors
            val v0 = sub(c, a)
            val v1 = sub(b, a)
            val v2 = sub(p, a)

            // Compute dot products
            val dot00 = SubdividingTriangulate.dot(v0, v0)
            val dot01 = SubdividingTriangulate.dot(v0, v1)
            val dot02 = dot(v0, v2)
            val dot11 = dot(v1, v1)
            val dot12 = dot(v1, v2)

            // Compute barycentric coordinates
            val invDenom = 1 / (dot00 * dot11 - dot01 * dot01)
            val u = (dot11 * dot02 - dot01 * dot12) * invDenom
            val v = (dot00 * dot12 - dot01 * dot02) * invDenom

            // Check if point is in triangle
            return u >= 0 && v >= 0 && u + v < 1
        }

        /**
         * Returns the vertex that is not an endpoint of s; if s is not a side of this triangle, it
         * falls through to c.
         */
        fun getOpposite(s: Segment): PointF {
            if (a !== s.a && a !== s.b) return a
            return if (b !== s.a && b !== s.b) b else c
        }

        /**
         * Returns the side that does not touch p; if p is not a vertex, the result is u.
         */
        fun getOpposite(p: PointF): Segment {
            if (u.a !== p && u.b !== p) return u
            return if (v.a !== p && v.b !== p) v else w
        }

        /**
         * Mixes a point on edge b–c with vertex a. The weights are non-negative and sum to 1, so
         * the point always lies in the closed triangle. Each call consumes two numbers from the
         * shared generator.
         */
        fun getRandomPointInside(): PointF {
            // Pick two uniformly distributed random numbers r_1 and r_2 in the interval [0,1]
            val r1 = rnd.nextFloat()
            val r2 = rnd.nextFloat()
            val st1 = 1 - r1
            val st2 = 1 - r2
            // Weights: r1·(1 − r2) on b, (1 − r1)·(1 − r2) on c, r2 on a; for example r1 = 0.5, r2
            // = 0 gives the midpoint of b–c.
            return PointF(
                st2 * (r1 * b.x + st1 * c.x) + r2 * a.x,
                st2 * (r1 * b.y + st1 * c.y) + r2 * a.y
            )
        }

        /**
         * Finds the side joining a and b in either orientation, checking u then v; any other pair,
         * matching or not, yields w.
         */
        fun getSegment(a: PointF, b: PointF): Segment {
            if (u.a === a && u.b === b) return u
            if (u.b === a && u.a === b) return u
            if (v.a === a && v.b === b) return v
            return if (v.b === a && v.a === b) v else w
        }

        /**
         * Identity checks, used by the mesh validation below.
         */
        fun hasSegment(segment: Segment): Boolean {
            return u === segment || v === segment || w === segment
        }

        fun hasVertex(p: PointF): Boolean {
            return a === p || b === p || c === p
        }

        /**
         * Clears the cached area and the length and measure caches of all three sides;
         * positionCenter calls this after moving a shared vertex.
         */
        fun invalidate() {
            u.invalidate()
            v.invalidate()
            w.invalidate()
            areaValue = null
        }

        /**
         * Cached until invalidate, so it reflects vertex positions at the time of the first read.
         */
        val area: Float
            get() {
                if (areaValue == null) {
                    areaValue = getTriangleArea(a, b, c)
                }
                return areaValue!!
            }

        /**
         * Returns whether adx times a 2×2 determinant is negative. The determinant combines the y
         * offsets of b and c from d with their lifted values x² + y² minus d's. Only a's x offset
         * enters the product.
         */
        fun isDelaunay(d: PointF): Boolean {
            val dx2 = d.x * d.x
            val dy2 = d.y * d.y
            val adx = a.x - d.x
            val bdy = b.y - d.y
            val cdy = c.y - d.y
            val bLift = b.x * b.x - dx2 + b.y * b.y - dy2
            val cLift = c.x * c.x - dx2 + c.y * c.y - dy2
            return adx * (bdy * cLift - cdy * bLift) < 0
        }

        /**
         * d is the cross product of a − b and c − b; a negative value swaps a and b to reverse the
         * winding. The sides u, v and w are left unchanged.
         */
        fun sortCounterClockwise() {
            val d = (a.x - b.x) * (c.y - b.y) - (a.y - b.y) * (c.x - b.x)

            if (d < 0) {
                val temp = a
                a = b
                b = temp
            }
        }

        override fun toString(): String {
            return "Triangle((" + a.x + ", " + a.y + ") - (" + b.x + ", " + b.y + ") - (" + c.x + ", " + c.y + "))"
        }

        companion object {

            /**
             * Example: a(0,0), b(4,0), c(0,3) gives ab = (4,0) and ac = (0,3). The cross product
             * is 0·0 − 3·4 = −12, so the area is 6.
             */
            fun getTriangleArea(a: PointF, b: PointF, c: PointF): Float {
                // Half the magnitude of the cross product of the two edge vectors from a
                val ab = PointF(b.x - a.x, b.y - a.y)
                val ac = PointF(c.x - a.x, c.y - a.y)
                val crossProduct = ac.x * ab.y - ac.y * ab.x
                return Math.abs(crossProduct) / 2
            }
        }
    }

    /**
     * Mesh state plus the split loop and rendering. Subclasses change which edge is split first
     * through measure, and where the new vertex goes through positionCenter. It is an inner class,
     * so it uses the outer filter's hashCode for progress reporting.
     */
    open inner class Algo {
        internal var source: Bitmap
        internal var gradientMap: Bitmap?
        internal var evalContext: EvalContext

        /**
         * Reused for every triangle outline in drawPolygon, which resets it first.
         */
        internal var path: Path
        /**
         * Segments created during the current iteration, which run inserts into segments
         * afterwards.
         */
        internal var newSegments: ArrayList<Segment>
        /**
         * Current triangles. Triangle does not override equals or hashCode, so membership is by
         * identity.
         */
        internal var triangles: HashSet<Triangle>
        /**
         * Candidate edges for splitting, kept with the largest measure first so index 0 is the
         * next split; Segment also compares by identity here.
         */
        internal var segments: LinkedList<Segment>

        internal var width: Int = 0
        internal var height: Int = 0
        /**
         * Row-major copy of the source pixels; index x + y·width.
         */
        internal var pixels: IntArray

        /**
         * Output bitmap, drawn into through canvas by draw.
         */
        internal var result: Bitmap
        internal var canvas: Canvas
        internal var paint: Paint

        constructor(source: Bitmap, gradientMap: Bitmap?, evalContext: EvalContext) {
            this.path = Path()
            this.newSegments = ArrayList()
            this.triangles = HashSet()
            this.segments = LinkedList()
            this.source = source
            this.gradientMap = gradientMap
            this.evalContext = evalContext

            // Rounding an integer-valued float gives the bitmap's own size back.
            width = Math.round(this.source.width.toFloat())
            height = Math.round(this.source.height.toFloat())

            pixels = IntArray(width * height)
            this.source.getPixels(pixels, 0, width, 0, 0, width, height)

            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            canvas = Canvas(result)
            paint = Paint()

            triangles = HashSet()

            // Corners sit at width − 1 and height − 1, so mesh coordinates stay on pixel centres
            // within the bitmap.
            val c1 = PointF(0f, 0f)
            val c2 = PointF((width - 1).toFloat(), 0f)
            val c3 = PointF((width - 1).toFloat(), (height - 1).toFloat())
            val c4 = PointF(0f, (height - 1).toFloat())
            // s2 is the diagonal from the top-right corner to the bottom-left corner shared by
            // both starting triangles; the other four are border edges.
            val s1 = Segment(c1, c2)
            val s2 = Segment(c2, c4)
            val s3 = Segment(c4, c1)
            val s4 = Segment(c4, c3)
            val s5 = Segment(c3, c2)

            // Traced through the Triangle constructor: t1 gets vertices c1, c2, c4 and t2 gets c2,
            // c4, c3.
            val t1 = Triangle(s1, s2, s3)
            val t2 = Triangle(s2, s4, s5)
            // Only the diagonal gets two triangles; border edges get one, which later selects the
            // border branch in splitting and positioning.
            s1.triangles = arrayOf(t1)
            s2.triangles = arrayOf(t1, t2)
            s3.triangles = arrayOf(t1)
            s4.triangles = arrayOf(t2)
            s5.triangles = arrayOf(t2)
            triangles.add(t1)
            triangles.add(t2)
            // Appended in this fixed order without consulting measure, so the first iteration
            // always splits the diagonal.
            segments.add(s2)
            segments.add(s1)
            segments.add(s3)
            segments.add(s4)
            segments.add(s5)

            // Reseeding makes the random sample sequence start the same on every construction.
            rnd.setSeed(0L)
        }

        // keeps segments sorted by decreasing measure
        private fun addSegment(segment: Segment) {
            // Linear insertion before the first element with a strictly smaller measure, so equal
            // measures go after existing ones. For example, inserting 5 into [9,5,2] gives
            // [9,5,5,2]. Computing measure here caches it on the segment.
            val m = measure(segment)
            var inserted = false
            val iterator = segments.listIterator()
            while (iterator.hasNext()) {
                if (m > measure(iterator.next())) {
                    // next() has already passed the smaller element; stepping back makes add()
                    // place the new segment in front of it.
                    iterator.previous()
                    iterator.add(segment)
                    inserted = true
                    break
                }
            }
            if (!inserted) {
                segments.addLast(segment)
            }
        }

        /**
         * Adds the segment's adjacent triangles to the mesh set; a triangle reached through more
         * than one half is stored once.
         */
        fun addTriangles(segment: Segment) {
            for (t in segment.triangles!!) {
                triangles.add(t)
            }
        }

        /**
         * Logs every adjacent pair where a later segment has a larger measure than an earlier one,
         * which breaks the ordering getSplitCandidate relies on.
         */
        fun debugSegmentOrder() {
            var i = 0
            while (i < segments.size - 1) {
                val seg = segments[i]
                val next = segments[i + 1]
                if (measure(seg) < measure(next)) {
                    Log.d(
                        Filter.TAG,
                        "************* PROBLEM! $seg(${measure(seg)}) < $next(${measure(
                            next
                        )})"
                    )
                }
                i++
            }
        }

        /**
         * Counts mesh inconsistencies and logs a summary. It checks that each triangle's sides
         * list it back and that each side's endpoints are among its vertices. It also checks that
         * each listed segment's triangles hold that segment and both its endpoints.
         */
        fun debugValidateModel() {
            var count = 0
            for (t in triangles) {
                var s = t.u
                if (!s.inTriangle(t)) {
                    count++
                    Log.d(Filter.TAG, "Segment " + t.u + " not in parent triangle " + t)
                }
                s = t.v
                if (!s.inTriangle(t)) {
                    count++
                    Log.d(Filter.TAG, "Segment " + t.v + " not in parent triangle " + t)
                }
                s = t.w
                if (!s.inTriangle(t)) {
                    count++
                    Log.d(Filter.TAG, "Segment " + t.w + " not in parent triangle " + t)
                }

                // Side endpoints missing from this set are counted but not logged.
                val verts = HashSet<PointF>()
                verts.add(t.a)
                verts.add(t.b)
                verts.add(t.c)
                if (!verts.contains(t.u.a)) {
                    count++
                }
                if (!verts.contains(t.u.b)) {
                    count++
                }
                if (!verts.contains(t.v.a)) {
                    count++
                }
                if (!verts.contains(t.v.b)) {
                    count++
                }
                if (!verts.contains(t.w.a)) {
                    count++
                }
                if (!verts.contains(t.w.b)) {
                    count++
                }
            }

            // The reverse direction: from each candidate segment to the triangles it claims.
            for (s in segments) {
                for (t in s.triangles!!) {
                    if (!t.hasSegment(s)) {
                        count++
                        Log.d(Filter.TAG, "Triangle $t does not contain child segment $s")
                    }

                    if (!t.hasVertex(s.a)) {
                        count++
                        Log.d(Filter.TAG, "Triangle $t does not contain vertex ${s.a}")
                    }
                    if (!t.hasVertex(s.b)) {
                        count++
                        Log.d(Filter.TAG, "Triangle $t does not contain vertex ${s.b}")
                    }
                }
            }

            if (count == 0) {
                Log.d(Filter.TAG, ">>>>>>>>>>>>> model VALIDATED!")
            } else {
                Log.d(Filter.TAG, ">>>>>>>>>>>>> model BROKEN! $count + error!")
            }
        }

        /**
         * Fills and outlines every triangle, then strokes in red the segments whose measure is
         * below −8000.
         */
        fun draw() {
            paint.style = Paint.Style.FILL
            for (t in triangles) {
                drawPolygon(t)
            }
            paint.style = Paint.Style.STROKE
            paint.color = Color.RED
            // The line width shrinks as segments grow: 100 segments give 10, and 10000 or more
            // give 1.
            paint.strokeWidth = Math.max(1.0, (100 / Math.sqrt(segments.size.toDouble()))).toFloat()
            for (seg in segments) {
                // Logs the segment whose endpoints equal these fixed coordinates, in either order.
                if (seg.a.x == 1467.0f &&
                    seg.a.y == 0f &&
                    seg.b.x == 1100.25f &&
                    seg.b.y == 297.75f ||
                    seg.b.x == 1467.0f &&
                    seg.b.y == 0f &&
                    seg.a.x == 1100.25f &&
                    seg.a.y == 297.75f
                ) {
                    Log.d(Filter.TAG, "corner segment:$seg")
                }
                // Reads the measure cache, or computes and caches it if empty.
                val m = measure(seg)
                if (m < -8000) {
                    paint.color = Color.RED
                    canvas.drawLine(seg.a.x, seg.a.y, seg.b.x, seg.b.y, paint)
                }
            }
        }

        /**
         * Fills the triangle with its sampled average colour, then outlines it in black using the
         * same path.
         */
        fun drawPolygon(polygon: Triangle) {
            paint.isAntiAlias = true
            path.reset()
            path.moveTo(polygon.a.x, polygon.a.y)
            path.lineTo(polygon.b.x, polygon.b.y)
            path.lineTo(polygon.c.x, polygon.c.y)
            path.close()
            val color = getFlatColor(polygon)
            paint.color = color
            canvas.drawPath(path, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = Math.max(1.0, (100 / Math.sqrt(segments.size.toDouble()))).toFloat()
            paint.color = Color.BLACK
            canvas.drawPath(path, paint)
            // Restores FILL so the next call, and the fill loop in draw, start filling.
            paint.style = Paint.Style.FILL
        }

        /**
         * Base ordering is by plain length and is not cached; subclasses replace it with cached,
         * colour-aware scores.
         */
        open fun measure(segment: Segment): Float {
            return segment.norm
        }

        /**
         * Truncates toward zero and clamps into the bitmap, so (−0.7, 3.9) reads pixel (0, 3).
         */
        fun getColorAt(p: PointF): Int {
            val x = Math.max(0, Math.min(width - 1, p.x.toInt()))
            val y = Math.max(0, Math.min(height - 1, p.y.toInt()))
            return pixels[x + y * width]
        }

        /**
         * Returns the largest rgbDistance among the colours at the segment's endpoints and the
         * opposite vertex of each adjacent triangle. With two triangles, all six pairs of the four
         * points are compared.
         */
        fun getColorDiffOfTriangleVertices(s: Segment): Float {
            if (s.triangles!!.size == 1) {
                val ca = getColorAt(s.a)
                val cb = getColorAt(s.b)
                val cc = getColorAt(s.triangles!![0].getOpposite(s))

                return Math.max(Bitmaps.rgbDistance(ca, cb), Math.max(Bitmaps.rgbDistance(cc, cb), Bitmaps.rgbDistance(ca, cc)))
            } else if (s.triangles!!.size == 2) {
                val ca = getColorAt(s.a)
                val cb = getColorAt(s.b)
                val cc = getColorAt(s.triangles!![0].getOpposite(s))
                val cd = getColorAt(s.triangles!![1].getOpposite(s))

                return Math.max(Math.max(Bitmaps.rgbDistance(ca, cb), Math.max(Bitmaps.rgbDistance(cc, cb), Bitmaps.rgbDistance(ca, cc))), Math.max(Bitmaps.rgbDistance(cc, cd), Math.max(Bitmaps.rgbDistance(cd, cb), Bitmaps.rgbDistance(ca, cd))))
            }
            // Segments with no adjacent triangle, or more than two, score 0.
            return 0f
        }

        /**
         * The colour depends on 50 random samples, so repeated calls can differ unless the
         * generator is reseeded.
         */
        fun getFlatColor(triangle: Triangle): Int {
            val samples = 50
            val avg = getSampleAverageColor(triangle, samples)
            return avg
        }

        /**
         * Averages red, green and blue over n random interior samples and ignores alpha; the
         * result is opaque. With n = 0 the divisions give NaN, which Math.round turns into 0,
         * producing black.
         */
        fun getSampleAverageColor(p: Triangle, n: Int): Int {
            var red = 0f
            var green = 0f
            var blue = 0f
            for (i in 0 until n) {
                val c = getColorAt(p.getRandomPointInside())

                red += Color.red(c).toFloat()
                green += Color.green(c).toFloat()
                blue += Color.blue(c).toFloat()
            }
            red = Math.round(red / n).toFloat()
            green = Math.round(green / n).toFloat()
            blue = Math.round(blue / n).toFloat()
            return Color.rgb(Math.round(red), Math.round(green), Math.round(blue))
        }

        /**
         * Area-weighted mean colour deviation. For each adjacent triangle, it takes the average
         * colour of i samples, then averages the rgbDistance of i further samples from it. That
         * mean is weighted by the triangle's share of the image area. For example, a quarter-image
         * triangle with mean deviation 40 contributes 10.
         */
        fun getSampledAvgColorDiffOfTriangles(s: Segment, i: Int): Float {
            var diff = 0f
            if (s.triangles!!.size >= 1) {
                val t1 = s.triangles!![0]
                // width·height is integer-multiplied before the float division; area fractions lie
                // in 0..1.
                val w1 = t1.area / (width * height)
                val avg = getSampleAverageColor(t1, i)

                for (j in 0 until i) {
                    val p = getColorAt(t1.getRandomPointInside())
                    diff += Bitmaps.rgbDistance(p, avg) / i * w1
                }
            }
            if (s.triangles!!.size == 2) {
                val t2 = s.triangles!![1]
                val w2 = t2.area / (width * height)
                val avg = getSampleAverageColor(t2, i)
                for (j in 0 until i) {
                    val p = getColorAt(t2.getRandomPointInside())
                    diff += Bitmaps.rgbDistance(p, avg) / i * w2
                }
            }

            return diff
        }

        /**
         * Same sampling as above, but returns the single largest deviation across both triangles,
         * without area weighting.
         */
        fun getSampledColorDiffOfTriangles(s: Segment, i: Int): Float {
            var diff = 0f
            if (s.triangles!!.size >= 1) {
                val t1 = s.triangles!![0]
                val avg = getSampleAverageColor(t1, i)

                for (j in 0 until i) {
                    val p = getColorAt(t1.getRandomPointInside())
                    diff = Math.max(Bitmaps.rgbDistance(p, avg), diff)
                }
            }
            if (s.triangles!!.size == 2) {
                val t2 = s.triangles!![1]
                val avg = getSampleAverageColor(t2, i)
                for (j in 0 until i) {
                    val p = getColorAt(t2.getRandomPointInside())
                    diff = Math.max(Bitmaps.rgbDistance(p, avg), diff)
                }
            }

            return diff
        }

        // may not return null
        fun getSplitCandidate(): Segment {
            // Index 0 holds the largest measure as long as the ordering kept by addSegment holds.
            return segments[0]
        }

        /**
         * Hook for moving the new midpoint vertex; the base version leaves it exactly at the
         * midpoint.
         */
        open fun positionCenter(
            b: PointF,
            newTriangles: ArrayList<Triangle>,
            originalSegment: Segment
        ) {
        }

        /**
         * Drops the split segment from the candidates and its old triangles from the mesh; its
         * triangles array still holds them, because split never modifies it.
         */
        fun removeTriangles(segment: Segment) {
            segments.remove(segment)
            for (tri in segment.triangles!!) {
                triangles.remove(tri)
            }
        }

        /**
         * One split per iteration. The candidate count grows by 2 or 3, since 3 or 4 segments are
         * added and 1 removed. The triangle count grows by 1 or 2, so the candidate list is never
         * empty.
         */
        fun run(iterations: Int) {
            for (i in 0 until iterations) {
                newSegments.clear()
                val seg = getSplitCandidate()
                // Must run while seg.triangles still refers to the old triangles, since split
                // reads their vertices and neighbour arrays.
                val half = splitTriangles(seg)
                removeTriangles(seg)
                val newTriangles = ArrayList<Triangle>()
                // Collects the 2 new triangles of a border split, or the 4 of an interior split;
                // all share the midpoint vertex.
                for (s in half) {
                    addTriangles(s)
                    for (t in s.triangles!!) {
                        newTriangles.add(t)
                    }
                }
                // half[0].b is the shared midpoint PointF. Moving it in place moves every new
                // triangle and segment at once.
                positionCenter(half[0].b, newTriangles, seg)

                // Inserted only after positioning, so measures are computed at the final vertex
                // position. Neighbouring segments already in the list keep their places.
                for (s in newSegments) {
                    addSegment(s)
                }

                newSegments.clear()

                // Reports i / iterations, so the last report is (iterations − 1) / iterations.
                if (evalContext.task != null) {
                    evalContext.task!!.reportProgress(
                        Integer.toString(this@SubdividingTriangulate.hashCode()),
                        i.toFloat() / iterations
                    )
                }
            }
        }

        /**
         * Cuts one triangle along the line from the new midpoint to its opposite vertex. s1 runs
         * from original.a to the midpoint, and s2 from the midpoint to original.b. It returns the
         * triangles on the s1 side and the s2 side, and records the new link for insertion.
         */
        fun split(triangle: Triangle, original: Segment, s1: Segment, s2: Segment): Array<Triangle> {
            // The apex is found by identity against original's endpoints.
            val tla = triangle.getOpposite(original)
            val link = Segment(s1.b, tla)
            newSegments.add(link)
            // The two untouched sides of the old triangle, looked up by their vertex pairs.
            val slt1 = triangle.getSegment(tla, s1.a)
            val slt2 = triangle.getSegment(tla, s2.b)

            val t1 = Triangle(link, slt1, s1)
            val t2 = Triangle(link, slt2, s2)
            // The neighbour's adjacency entry that pointed at the old triangle is overwritten in
            // place. When it is not at index 0, it is assumed to be at index 1.
            if (slt1.triangles!![0] === triangle) {
                slt1.triangles!![0] = t1
            } else {
                slt1.triangles!![1] = t1
            }
            if (slt2.triangles!![0] === triangle) {
                slt2.triangles!![0] = t2
            } else {
                slt2.triangles!![1] = t2
            }
            // The link's array is also the returned array, so callers read the new triangles from
            // it.
            link.triangles = arrayOf(t1, t2)
            return link.triangles as Array<Triangle>
        }

        /**
         * Splits every triangle next to segment at its cached midpoint. half1 collects the
         * triangles on the segment.a side and half2 those on the segment.b side, matching the
         * order returned by split.
         */
        fun splitTriangles(segment: Segment): Array<Segment> {
            val c = segment.center
            val half1 = Segment(segment.a, c)
            val half2 = Segment(c, segment.b)
            if (segment.triangles!!.size == 1) {
                val a = split(segment.triangles!![0], segment, half1, half2)
                half1.triangles = arrayOf(a[0])
                half2.triangles = arrayOf(a[1])
            }
            if (segment.triangles!!.size == 2) {
                val a = split(segment.triangles!![0], segment, half1, half2)
                val b = split(segment.triangles!![1], segment, half1, half2)
                half1.triangles = arrayOf(a[0], b[0])
                half2.triangles = arrayOf(a[1], b[1])
            }
            newSegments.add(half1)
            newSegments.add(half2)

            return arrayOf(half1, half2)
        }
    }

    /**
     * Chooses the new vertex by sampling candidate points and keeping the one with the lowest
     * triangle-shape score. Split order mixes vertex colour spread with a small angle term.
     */
    open inner class AlgoGaussianDiff : Algo {
        var contourMap: Bitmap? = null

        constructor(source: Bitmap, gradientMap: Bitmap?, evalContext: EvalContext)
            : super(source, gradientMap, evalContext) {
            computeGaussianDiff()
        }

        protected fun computeGaussianDiff() {}

        /**
         * Cached score: the largest vertex colour distance times 0.0001, plus getFattening times
         * 0.005. For example, 200 and −2 give 0.02 − 0.01 = 0.01.
         */
        override fun measure(segment: Segment): Float {
            if (segment.measure == null) {
                val l = segment.norm / (width * height)
                val f = getFattening(segment) * 0.005f
                segment.measure = getColorDiffOfTriangleVertices(segment) * 0.0001f + f
            }
            return segment.measure!!
        }

        /**
         * Tries a fixed number of candidate positions for the shared midpoint p. For each one it
         * moves p in place, scores the new triangles, and finally writes the best position back
         * into p.
         */
        override fun positionCenter(
            p: PointF,
            newTriangles: ArrayList<Triangle>,
            originalSegment: Segment
        ) {
            var bestScore = java.lang.Float.MAX_VALUE
            var bestResult: PointF = p

            // Integer division: 10 triangles give 500 steps; 50 or more give the floor of 100.
            val steps = Math.max(100, 5000 / triangles.size)
            val deltax = originalSegment.b.x - originalSegment.a.x
            val deltay = originalSegment.b.y - originalSegment.a.y

            // For an interior edge, the sampling region comes from the clipped pair built by
            // getConvexJoinedTriangles; for a border edge, it stays on the edge.
            var joinedTriangles = originalSegment.triangles!!
            if (originalSegment.triangles!!.size == 2) {
                joinedTriangles = getConvexJoinedTriangles(
                    originalSegment,
                    originalSegment.triangles!![0],
                    originalSegment.triangles!![1]
                )
            }
            for (i in 0 until steps) {
                // random point in the joined triangles, or evenly spaced along a border segment
                val randomPoint: PointF
                if (originalSegment.triangles!!.size == 2) {
                    // Picks one of the two regions with equal chance, then a point inside it.
                    randomPoint = joinedTriangles[rnd.nextInt(2)].getRandomPointInside()
                } else {
                    // Fractions 1/(steps+1) … steps/(steps+1) keep candidates strictly between the
                    // endpoints.
                    val frac = (i + 1f) / (steps + 1)

                    randomPoint = PointF(
                        originalSegment.a.x + deltax * frac,
                        originalSegment.a.y + deltay * frac
                    )
                }
                // Moves the shared vertex itself, so the new triangles' vertices read the
                // candidate position.
                p.x = randomPoint.x
                p.y = randomPoint.y

                // Clears cached lengths, areas and measures that depended on the previous
                // position.
                for (tri in newTriangles) {
                    tri.invalidate()
                }
                val x = Math.max(0, Math.min(width - 1, Math.round(p.x)))
                val y = Math.max(0, Math.min(height - 1, Math.round(p.y)))
                // Clamped pixel under the candidate. With no contour map, every candidate gets 255
                // and the same 12.75 penalty, which leaves the ranking unchanged.
                var contourScore: Int = if (contourMap != null) Color.red(contourMap!!.getPixel(x, y)) else 0
                contourScore = 255 - contourScore
                // Lower is better: the summed angle penalty of the new triangles plus dark contour
                // pixels.
                val score = getTrianglesIrregularity2(newTriangles) + contourScore * 0.05f
                if (score < bestScore) {
                    bestScore = score
                    // Stores the candidate's own PointF rather than p, since p keeps moving.
                    bestResult = randomPoint
                }
            }

            // debug
            if (originalSegment.triangles!!.size == 2) {
                // For interior edges, checks whether the lines from the chosen point to the
                // original endpoints cross a far side of either old triangle, and logs the details
                // if so.
                val st1 = Segment(bestResult, originalSegment.a)
                val st2 = Segment(bestResult, originalSegment.b)
                // getOpposite(point) gives each old triangle's side that avoids that endpoint.
                val originalSegmentTriangle1Opposite = originalSegment.triangles!![0].getOpposite(originalSegment.a)
                val originalSegmentTriangle2Opposite = originalSegment.triangles!![1].getOpposite(originalSegment.a)
                val originalSegmentTriangle3Opposite = originalSegment.triangles!![0].getOpposite(originalSegment.b)
                val originalSegmentTriangle4Opposite = originalSegment.triangles!![1].getOpposite(originalSegment.b)
                val noIntercept = !st1.intercepts(originalSegmentTriangle1Opposite) &&
                    !st1.intercepts(originalSegmentTriangle2Opposite) &&
                    !st2.intercepts(originalSegmentTriangle3Opposite) &&
                    !st2.intercepts(originalSegmentTriangle4Opposite)
                if (!noIntercept) {
                    Log.d(Filter.TAG, "=========================================== PROBLEM!")
                    Log.d(
                        Filter.TAG,
                        "original triangles: " + Collections.arrayList(originalSegment.triangles)
                    )
                    Log.d(Filter.TAG, "joined convex:" + Collections.arrayList(joinedTriangles))
                    Log.d(Filter.TAG, "best point:" + bestResult)
                    if (st1.intercepts(originalSegmentTriangle1Opposite)) {
                        Log.d(
                            Filter.TAG,
                            st1.toString() + " intercepts " + originalSegmentTriangle1Opposite + " at " + SubdividingTriangulate.getLineIntersection(
                                st1,
                                originalSegmentTriangle1Opposite
                            )
                        )
                    }
                    if (st1.intercepts(originalSegmentTriangle2Opposite)) {
                        Log.d(
                            Filter.TAG,
                            st1.toString() + " intercepts " + originalSegmentTriangle2Opposite + " at " + SubdividingTriangulate.getLineIntersection(
                                st1,
                                originalSegmentTriangle2Opposite
                            )
                        )
                    }
                    if (st2.intercepts(originalSegmentTriangle3Opposite)) {
                        Log.d(
                            Filter.TAG,
                            st2.toString() + " intercepts " + originalSegmentTriangle3Opposite + " at " + SubdividingTriangulate.getLineIntersection(
                                st2,
                                originalSegmentTriangle3Opposite
                            )
                        )
                    }
                    if (st2.intercepts(originalSegmentTriangle4Opposite)) {
                        Log.d(
                            Filter.TAG,
                            st2.toString() + " intercepts " + originalSegmentTriangle4Opposite + " at " + SubdividingTriangulate.getLineIntersection(
                                st2,
                                originalSegmentTriangle4Opposite
                            )
                        )
                    }
                }
            }
            // Commits the best position into the shared vertex.
            p.x = bestResult.x
            p.y = bestResult.y

            // Caches are cleared again, because the last evaluation left them computed for another
            // candidate.
            for (tri in newTriangles) {
                tri.invalidate()
            }
        }
    }

    /**
     * Variant used by the filter. It orders splits by area-weighted colour deviation, relative
     * length and angle shape, and nudges the new vertex one step along the red-channel gradient of
     * smoothEdgeMap.
     */
    inner class AlgoSmoothEdgeMap : AlgoGaussianDiff {
        internal var smoothEdgeMap: Bitmap? = null

        constructor(source: Bitmap, gradientMap: Bitmap?, evalContext: EvalContext) : super(source, gradientMap, evalContext) {
            computeBlurredEdgeMap()
        }

        protected fun computeBlurredEdgeMap() {}

        /**
         * Clamped read of the red channel; 0 everywhere when no edge map is present.
         */
        fun getVal(x: Int, y: Int): Float {
            val cx = Math.min(width - 1, Math.max(0, x))
            val cy = Math.min(height - 1, Math.max(0, y))
            return Color.red(if (smoothEdgeMap != null) smoothEdgeMap!!.getPixel(cx, cy) else 0).toFloat()
        }

        /**
         * Central differences halved. For example, values 10 at x − 1 and 30 at x + 1 give dx =
         * 10.
         */
        fun computeGradient(p: PointF): PointF {
            val x = Math.round(p.x)
            val y = Math.round(p.y)
            val dx = getVal(x + 1, y) - getVal(x - 1, y)
            val dy = getVal(x, y + 1) - getVal(x, y - 1)

            return PointF(dx / 2f, dy / 2f)
        }

        /**
         * Unit-length gradient, or (0,0) when the gradient vanishes, which avoids division by
         * zero.
         */
        fun getNormalizedGradient(p: PointF): PointF {
            val grad = computeGradient(p)
            val l = Math.sqrt((grad.x * grad.x + grad.y * grad.y).toDouble()).toFloat()
            if (l != 0f) {
                grad.x /= l
                grad.y /= l
            }
            return grad
        }

        /**
         * Lower is better: (255 − red)·0.5, so red 255 scores 0 and red 0 scores 127.5.
         */
        fun getFitness(p: PointF, newTriangles: ArrayList<Triangle>): Float {
            val x = Math.max(0, Math.min(width - 1, Math.round(p.x)))
            val y = Math.max(0, Math.min(height - 1, Math.round(p.y)))
            var contourScore: Int = if (smoothEdgeMap != null) Color.red(smoothEdgeMap!!.getPixel(x, y)) else 0
            contourScore = 255 - contourScore
            return contourScore * 0.5f
        }

        /**
         * For interior edges, true when the lines from p to the original endpoints cross none of
         * the old triangles' far sides.
         */
        fun isAcceptablePosition(p: PointF, originalSegment: Segment): Boolean {
            if (originalSegment.triangles!!.size == 2) {
                val st1 = Segment(p, originalSegment.a)
                val st2 = Segment(p, originalSegment.b)
                val originalSegmentTriangle1Opposite = originalSegment.triangles!![0].getOpposite(originalSegment.a)
                val originalSegmentTriangle2Opposite = originalSegment.triangles!![1].getOpposite(originalSegment.a)
                val originalSegmentTriangle3Opposite = originalSegment.triangles!![0].getOpposite(originalSegment.b)
                val originalSegmentTriangle4Opposite = originalSegment.triangles!![1].getOpposite(originalSegment.b)
                val intercept = st1.intercepts(originalSegmentTriangle1Opposite) ||
                    st1.intercepts(originalSegmentTriangle2Opposite) ||
                    st2.intercepts(originalSegmentTriangle3Opposite) ||
                    st2.intercepts(originalSegmentTriangle4Opposite)
                return !intercept
            } else {
                // Border edge: only checks that p projects inside the edge's extent.
                return segmentContains(originalSegment, p)
            }
        }

        /**
         * Cached score: area-weighted colour deviation from 50 samples per triangle, plus 100
         * times the length divided by (width + height), plus the fattening penalty.
         */
        override fun measure(segment: Segment): Float {
            if (segment.measure == null) {
                // Example: in a 1000×500 image a 300-pixel edge gives 0.2, which contributes 20.
                val l = (segment.norm / (width + height))
                val f = getFattening(segment)
                var p = getSampledAvgColorDiffOfTriangles(segment, 50)
                segment.measure = p + (l * 100) + f * 1
            }
            return segment.measure!!
        }

        /**
         * Alternative score built from colour deviation alone, dropped by 100000 when the
         * fattening penalty is below −40. A single opposite angle reaches that when its cosine
         * exceeds 0.975.
         */
        fun measure2(segment: Segment): Float {
            if (segment.measure == null) {
                val l = segment.norm / (width * height)
                val f = getFattening(segment)
                var p = getSampledAvgColorDiffOfTriangles(segment, 50)
                if (f < -40) {
                    p += -100000.toFloat()
                }
                segment.measure = p
            }
            return segment.measure!!
        }

        /**
         * Moves the shared vertex at most once, along the raw gradient. The move is kept only if
         * it lowers getFitness.
         */
        override fun positionCenter(
            p: PointF,
            newTriangles: ArrayList<Triangle>,
            originalSegment: Segment
        ) {
            var area = 0f
            for (t in newTriangles) {
                area += t.area
            }

            // Step scales with the size of the new triangles: a total area of 10000 gives 10, and
            // small areas give at least 1.
            var step = Math.max(1.0, Math.sqrt(area.toDouble()) / 10).toFloat()
            val initialFitness = getFitness(p, newTriangles)
            var fitness: Float
            var bestFitness = initialFitness
            var i = 50

            // single step along the gradient, kept only if it lowers the fitness
            var bestResult = PointF(p.x, p.y)
            // Not normalized, so the distance moved is step times the gradient's length.
            val l = computeGradient(p)
            if (l.x != 0f || l.y != 0f) {
                // The gradient points toward higher red, and higher red lowers fitness, so the
                // step is uphill in the edge map.
                val c = vecadd(p, step, l)

                p.x = c.x
                p.y = c.y

                isAcceptablePosition(p, originalSegment)

                fitness = getFitness(p, newTriangles)
                if (fitness < bestFitness) {
                    bestResult = PointF(p.x, p.y)
                    bestFitness = fitness
                }
                step = Math.max(1.0f, step * 0.8f)
                i++
            }

            // Restores the original position when the step did not improve fitness.
            p.x = bestResult.x
            p.y = bestResult.y

            Log.d(Filter.TAG, ">>>> Gradient iterations : $i step :  $step")

            // Clears caches computed at the old or trial position.
            for (t in newTriangles) {
                t.invalidate()
            }
        }
    }

    companion object {

        /**
         * Builds a filter with its source child and a constant iteration count, the argument eval
         * reads.
         */
        fun create(source: Filter, iterations: Int): SubdividingTriangulate {
            val triangulate = SubdividingTriangulate()
            triangulate.setArg("source", source)
            triangulate.setArg("iterations", Constant(iterations))
            return triangulate
        }

        /**
         * Shared by every Algo instance and by Triangle.getRandomPointInside.
         */
        var rnd = Random()

        fun dot(u: PointF, v: PointF): Float {
            return u.x * v.x + u.y * v.y
        }

        /**
         * Takes the two triangles on either side of commonSegment. Wherever the line of a side of
         * one meets the line of the opposite-end side of the other within one of those sides, the
         * triangle on that side is replaced. The replacement spans commonSegment and the meeting
         * point. Replacement triangles have no adjacency set and are used only for sampling.
         */
        fun getConvexJoinedTriangles(
            commonSegment: Segment,
            t1: Triangle,
            t2: Triangle
        ): Array<Triangle> {
            // The two sides of each triangle other than commonSegment, found by identity.
            val st1 =
                if (t1.u === commonSegment) t1.v else if (t1.v === commonSegment) t1.u else t1.u
            val st21 =
                if (t1.u === commonSegment) t1.w else if (t1.v === commonSegment) t1.w else t1.v
            var st2 =
                if (t2.u === commonSegment) t2.v else if (t2.v === commonSegment) t2.u else t2.u
            var st22 =
                if (t2.u === commonSegment) t2.w else if (t2.v === commonSegment) t2.w else t2.v

            // pair up the side segments that do not share a vertex
            if (st1.a === st2.a || st1.a === st2.b || st1.b === st2.a || st1.b === st2.b) {
                // Pairs sides at opposite ends of commonSegment by swapping t2's two sides when
                // the first pair shares a vertex.
                val swap = st2
                st2 = st22
                st22 = swap
            }

            // Without a qualifying crossing, the original triangles are returned.
            val result = arrayOf(t1, t2)

            // First pair; a crossing inside st1 replaces t1's entry, otherwise a crossing inside
            // st2 replaces t2's.
            var intCP = getLineIntersection(st1, st2)
            if (intCP != null) {
                if (segmentContains(st1, intCP)) {
                    result[0] = Triangle(
                        commonSegment,
                        Segment(commonSegment.a, intCP),
                        Segment(commonSegment.b, intCP)
                    )
                } else if (segmentContains(st2, intCP)) {
                    result[1] = Triangle(
                        commonSegment,
                        Segment(commonSegment.a, intCP),
                        Segment(commonSegment.b, intCP)
                    )
                }
            }

            // Second pair, checked the same way; it may overwrite an entry set by the first pair.
            intCP = getLineIntersection(st22, st21)
            if (intCP != null) {
                if (segmentContains(st21, intCP)) {
                    result[0] = Triangle(
                        commonSegment,
                        Segment(commonSegment.a, intCP),
                        Segment(commonSegment.b, intCP)
                    )
                } else if (segmentContains(st22, intCP)) {
                    result[1] = Triangle(
                        commonSegment,
                        Segment(commonSegment.a, intCP),
                        Segment(commonSegment.b, intCP)
                    )
                }
            }
            return result
        }

        /**
         * Sums −1/(1 − cos) of the angle opposite the segment in each adjacent triangle. A right
         * angle gives −1, 60° gives −2, and 120° gives about −0.67. Each term is at most −0.5, and
         * small apex angles push the sum far negative.
         */
        fun getFattening(segment: Segment): Float {
            var penalty = 0f
            for (tri in segment.triangles!!) {
                val p3 = tri.getOpposite(segment)
                val d1x = segment.a.x - p3.x
                val d1y = segment.a.y - p3.y
                val d2x = segment.b.x - p3.x
                val d2y = segment.b.y - p3.y
                val d1 = Math.sqrt((d1x * d1x + d1y * d1y).toDouble()).toFloat()
                val d2 = Math.sqrt((d2x * d2x + d2y * d2y).toDouble()).toFloat()
                // A zero-length leg or a zero angle returns Float.MIN_VALUE at once instead of
                // summing.
                if (d1 == 0f || d2 == 0f) return Float.MIN_VALUE
                val cosAngle = (d1x * d2x + d1y * d2y) / (d1 * d2)
                if (cosAngle >= 1) return Float.MIN_VALUE
                penalty += (-1 / (1 - cosAngle))
            }
            return penalty
        }

        /**
         * Intersection of the two infinite lines, returned as a point on t's line. For example, s
         * (0,0)-(2,2) and t (0,2)-(2,0) give d = −8 and k = 0.5, so the result is (1,1).
         */
        fun getLineIntersection(s: Segment, t: Segment): PointF? {
            val s1x = s.b.x - s.a.x
            val s1y = s.b.y - s.a.y
            val s2x = t.b.x - t.a.x
            val s2y = t.b.y - t.a.y

            val d: Float = -s2x * s1y + s1x * s2y
            // Parallel or collinear lines have no single crossing.
            if (d == 0f) return null

            val k: Float = (-s1y * (s.a.x - t.a.x) + s1x * (s.a.y - t.a.y)) / d

            return PointF(t.a.x + s2x * k, t.a.y + s2y * k)
        }

        /**
         * Longest side over shortest, minus 1: equilateral gives 0 and a 3-4-5 triangle gives
         * about 0.67. A zero-length side returns Float.MAX_VALUE.
         */
        fun getTriangleIrregularity(triangle: Triangle): Float {
            val s1 = triangle.u.norm
            val s2 = triangle.v.norm
            val s3 = triangle.w.norm
            val smax = Math.max(Math.max(s1, s2), s3)
            val smin = Math.min(Math.min(s1, s2), s3)
            if (smin == 0f) return Float.MAX_VALUE
            return smax / smin - 1
        }

        /**
         * Sums 1/(1 − cos) over the three interior angles. Equilateral gives 6; a right isosceles
         * triangle gives 1 + 2·3.414 ≈ 7.83. Any collapsed side or zero angle returns
         * Float.MAX_VALUE.
         */
        fun getTriangleIrregularity2(triangle: Triangle): Float {
            val ax = triangle.b.x - triangle.a.x
            val ay = triangle.b.y - triangle.a.y
            val bx = triangle.c.x - triangle.a.x
            val by = triangle.c.y - triangle.a.y
            val cx = triangle.c.x - triangle.b.x
            val cy = triangle.c.y - triangle.b.y
            val na = Math.sqrt((ax * ax + ay * ay).toDouble()).toFloat()
            val nb = Math.sqrt((bx * bx + by * by).toDouble()).toFloat()
            val nc = Math.sqrt((cx * cx + cy * cy).toDouble()).toFloat()
            if (na == 0f || nb == 0f || nc == 0f) return Float.MAX_VALUE
            var cos = (ax * bx + ay * by) / (na * nb)
            if (cos >= 1) return Float.MAX_VALUE
            var result = 1 / (1 - cos)
            // Angle at b, from vectors a − b and c − b.
            cos = (-ax * cx + -ay * cy) / (na * nc)
            if (cos >= 1) return Float.MAX_VALUE
            result += 1 / (1 - cos)
            // Angle at c, from vectors b − c and a − c.
            cos = (cx * bx + cy * by) / (nc * nb)
            if (cos >= 1) return Float.MAX_VALUE
            result += 1 / (1 - cos)
            return result
        }

        /**
         * Vararg and list overloads sum the single-triangle scores; an empty input gives 0.
         */
        fun getTrianglesIrregularity2(vararg triangles: Triangle): Float {
            var penalty = 0f
            for (tri in triangles) {
                penalty += getTriangleIrregularity2(tri)
            }
            return penalty
        }

        fun getTrianglesIrregularity(triangles: ArrayList<Triangle>): Float {
            var penalty = 0f
            for (tri in triangles) {
                penalty += getTriangleIrregularity(tri)
            }
            return penalty
        }

        fun getTrianglesIrregularity2(triangles: ArrayList<Triangle>): Float {
            var penalty = 0f
            for (tri in triangles) {
                penalty += getTriangleIrregularity2(tri)
            }
            return penalty
        }

        fun getTrianglesIrregularity(vararg triangles: Triangle): Float {
            var penalty = 0f
            for (tri in triangles) {
                penalty += getTriangleIrregularity(tri)
            }
            return penalty
        }

        /**
         * Projects p onto the segment's line and checks the parameter lies in 0..1; it does not
         * check that p is on the line. A zero-length segment gives NaN and false.
         */
        fun segmentContains(s: Segment, p: PointF): Boolean {
            val l2 = s.norm
            val u = ((p.x - s.a.x) * (s.b.x - s.a.x) + (p.y - s.a.y) * (s.b.y - s.a.y)) / (l2 * l2)
            return u >= 0 && u <= 1
        }

        fun sub(a: PointF, b: PointF): PointF {
            return PointF(a.x - b.x, a.y - b.y)
        }

        fun test() {
            testConvexJoin()
        }

        /**
         * Builds triangles ABC and BDC sharing CB. The printed crossing of lines DB and AC is
         * (2,2), matching pX.
         */
        fun testConvexJoin() {
            val pA = PointF(0f, 0f)
            val pB = PointF(3f, 1f)
            val pC = PointF(3f, 3f)
            val pD = PointF(4f, 0f)

            val pX = PointF(2f, 2f)

            val sAB = Segment(pA, pB)
            val sAC = Segment(pA, pC)
            val sCB = Segment(pC, pB)

            val sDB = Segment(pD, pB)
            val sCD = Segment(pC, pD)
            val st1Cross = getLineIntersection(sDB, sAC)

            System.err.println("======== intSV = $st1Cross vs $pX")

            val tABC = Triangle(sAB, sAC, sCB)
            val tBDC = Triangle(sCB, sCD, sDB)

            // Traced: the lines of AB and CD meet at (3.6,1.2), which lies inside CD, so t2's
            // entry becomes C-B-(3.6,1.2). The lines of DB and AC meet at (2,2), which lies inside
            // AC, so t1's entry becomes C-B-(2,2).
            val joined = getConvexJoinedTriangles(sCB, tABC, tBDC)

            System.err.println("======== joined convex = " + joined[0] + " and " + joined[1])
        }

        /**
         * Returns currentPoint plus dir scaled by multiplier, as a new PointF.
         */
        fun vecadd(currentPoint: PointF, multiplier: Float, dir: PointF): PointF {
            return PointF(currentPoint.x + dir.x * multiplier, currentPoint.y + dir.y * multiplier)
        }
    }
}
