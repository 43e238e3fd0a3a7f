/*
 * Turns a bitmap into a flat-shaded triangle mesh: eval builds an AlgoPointPick, runs a number of
 * point insertions and then draws the mesh into a new bitmap. Candidate vertices come from an edge
 * map made from two blurred copies of the source by a GL per-pixel program, one best pixel per
 * grid cell, used in descending score order. Each insertion splits the triangle under the point
 * into three and then flips edges whose far vertex falls inside a circumcircle, so the mesh moves
 * toward a Delaunay triangulation. Each Point keeps the set of triangles using it, which is how
 * neighbours are found, and a coarse grid of triangle sets locates the triangle under a point. The
 * companion Random is reseeded to 0 by every Algo, so a run's random choices repeat for the same
 * input.
 */
package com.bravotec.paplib.filter.structural

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.os.Build
import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.ImageTransform
import com.bravotec.paplib.filter.Value
import com.bravotec.util.Bitmaps
import com.bravotec.util.Chrono
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.Log
import com.bravotec.util.TypedThunk1
import java.util.LinkedList
import java.util.Random
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Filter entry point. The Algo classes are inner classes, so they can reach the enclosing
 * instance; run uses its hashCode as the progress name.
 */
class DelaunayTriangulate : ImageTransform() {
    override fun isPreviewable(): Boolean {
        return false
    }

    override fun copy(): Filter {
        val copy = DelaunayTriangulate()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "subdividing_polygonize"
    }

    /**
     * Reads the arguments with defaults: "iterations" falls back to "count" and then to 10,
     * "variability" to 2, and stroke width, brightness and threshold to 0, 1 and 0, so no outlines
     * are drawn unless stroke_width is positive. run must come before draw, because draw paints
     * the triangles that run builds. The returned bitmap is the Algo's own result, sized from
     * evalContext.maxBitmapSize rather than copied from source.
     */
    override fun eval(task: Task?, source: Bitmap, sx: Float, sy: Float, args: HashMap<String, Value>,
                      sha1sig: String, evalContext: EvalContext): Bitmap {
        val iterations = getInt("iterations", args, getInt("count", args, 10))
        val variability = getFloat("variability", args, 2f)
        val outlineWidth = getFloat("stroke_width", args, 0f)
        val outlineBrightness = getFloat("brightness", args, 1f)
        val outlinePresence = getFloat("threshold", args, 0f)
        // gradientMap is passed as null; the constructor chain builds the edge map from source by
        // itself.
        val algo = AlgoPointPick(source, null, variability, evalContext)
        algo.run(iterations)
        algo.draw(outlineWidth, outlineBrightness, outlinePresence)

        return algo.result
    }

    /**
     * Per-evaluation mesh state: source pixels, the triangle collection, a colour cache and the
     * output canvas. The base version keeps triangles in a LinkedList sorted by descending area,
     * so its head is the largest. A subclass that changes the collection type in initTriangles
     * must also override addTriangle and removeTriangle, which cast to the concrete type.
     */
    open inner class Algo(internal var source: Bitmap, internal var gradientMap: Bitmap?, internal var evalContext: EvalContext) {
        internal var iterations: Int = 0

        internal var path = Path()
        /**
         * Its concrete type is set by initTriangles and relied on by the casts in addTriangle and
         * removeTriangle.
         */
        internal var triangles: Collection<Triangle> = LinkedList()
        internal var problemTriangles = HashSet<Triangle>()
        internal var problemPoints = HashSet<Point>()
        /**
         * Keyed by Triangle identity, since Triangle does not override equals; the fill and
         * outline passes read the same entry.
         */
        internal var cachedColors = HashMap<Triangle, Int>()
        /**
         * Ordered neighbour pairs already handled by the outline pass; lookups check both orders,
         * so each shared edge is considered once.
         */
        internal var drawnSegments = HashSet<Pair<Triangle, Triangle>>()

        internal var width: Int = 0
        internal var height: Int = 0

        /**
         * Source pixels in row-major order, index x + y * width, read by getColorAt.
         */
        internal var pixels = IntArray(0)

        internal var result: Bitmap
        internal var canvas: Canvas
        internal var paint: Paint

        /**
         * Copies the source pixels once so colour sampling reads an array. result is sized from
         * the source aspect ratio and evalContext.maxBitmapSize, so it can differ in size from
         * source; draw scales between the two. Reseeding the shared rnd makes each run's random
         * draws repeat. This block runs before the subclass init blocks, which can therefore use
         * width, height and pixels.
         */
        init {
            width = Math.round(source.width.toFloat())
            height = Math.round(source.height.toFloat())
            pixels = IntArray(width * height)
            source.getPixels(pixels, 0, width, 0, 0, width, height)

            val dimensions = Bitmaps.getDimensions(width.toFloat() / height, evalContext.maxBitmapSize)

            result = Bitmap.createBitmap(dimensions.width, dimensions.height, Bitmap.Config.ARGB_8888)

            canvas = Canvas(result)

            paint = Paint()

            rnd.setSeed(0)
        }

        open fun initTriangles() {
            triangles = LinkedList()
        }

        /**
         * Starts from two triangles that split the rectangle (0,0)-(width-1,height-1) along a
         * diagonal. They share the Points p1 and p3 by reference, which is what makes them
         * neighbours through Point.triangles. Coordinates stop at width-1 and height-1 so every
         * vertex maps to a valid pixel.
         */
        open fun prepareRun() {
            initTriangles()

            val p1 = Point(0f, 0f)
            val p2 = Point((width - 1).toFloat(), 0f)
            val p3 = Point((width - 1).toFloat(), (height - 1).toFloat())
            val p4 = Point(0f, (height - 1).toFloat())

            val t1 = Triangle(p1, p2, p3)
            val t2 = Triangle(p1, p3, p4)

            addTriangle(t1)
            addTriangle(t2)
        }

        // picks the triangle to split and the point to insert into it
        open fun getSplit(): Pair<Triangle, Point?> {
            // Default choice: the head of the collection, the largest-area triangle for the sorted
            // LinkedList, with whatever point getNewPoint gives for it.
            val triangle = getTriangleToSplit()
            val newPoint = getNewPoint(triangle)
            return Pair(triangle, newPoint)
        }

        // called repeatedly to add a point in the given triangle
        // if null is returned, the main loop is broken
        open fun getNewPoint(triangle: Triangle): Point? {
            // Blend of the three vertices with weights from rnd; the weights are non-negative and
            // sum to 1, so the point lies in the triangle, possibly on an edge.
            return triangle.getRandomPointInside()
        }

        /**
         * Performs up to iterations insertions. Each pass takes a triangle and point from
         * getSplit, replaces the triangle by three meeting at the point, lets cascadeDelaunay flip
         * bad edges, then adds the survivors to the collection. The loop also ends when getSplit
         * gives no point or throws; AlgoPointPick throws once its candidates run out, so a run can
         * end with fewer insertions than requested. Any exception ends the loop, and draw then
         * uses whatever the collection holds.
         */
        fun run(iterations: Int) {
            val chrono = Chrono ("triangulate")
            // prepareRun reads this field (AlgoPointPick sizes its candidate grid from it), so it
            // must be set first.
            this.iterations = iterations

            chrono.start("prepare")
            prepareRun()

            while (this.iterations > 0) {
                chrono.start("getpoint and triangle")
                try {
                    val split = getSplit()
                    val t = split.first
                    val newPoint = split.second ?: break

                    chrono.start("split and remove")
                    // The three new triangles are registered on their vertices by their
                    // constructors but are not in the collection yet; the cascade still finds them
                    // as neighbours through Point.triangles.
                    var newTriangles: Collection<Triangle> = splitTriangle(t, newPoint)
                    // Removing t only after the split unregisters it from its vertices, so
                    // neighbour lookups in the cascade no longer return it.
                    removeTriangle(t)

                    chrono.start("cascade")
                    newTriangles = cascadeDelaunay(newTriangles)

                    chrono.start("add triangles")
                    // Only the triangles that survived the flips are added; the flipped ones were
                    // either never in the collection or were taken out of it by removeTriangle.
                    addTriangles(newTriangles)

                    chrono.start("triangulate")

                    if (this.iterations > 0) {
                        val task = evalContext.task
                        val name = this@DelaunayTriangulate.hashCode().toString()
                        // Inside run the parameter iterations hides the field, so progress is
                        // completed splits over the requested total: with 10 requested, the third
                        // pass reports (10 - 8) / 10 = 0.2 before the decrement.
                        if (task != null) task.reportProgress(name, (iterations - this.iterations) / iterations.toFloat())
                        this.iterations--
                    }
                } catch (e: Exception) {
                    break
                }

            }

            chrono.logAll(ImageTransform.TAG)
        }

        /**
         * Draws in source pixel coordinates. The scale maps 0..width-1 onto the canvas width; a
         * 1001-pixel-wide source on a 500-pixel canvas gives 500 / 1000 = 0.5. All fills happen
         * before any outline, so no later fill covers an outline.
         */
        fun draw(outlineWidth: Float, outlineBrightness: Float, outlinePresence: Float) {
            canvas.scale(canvas.width.toFloat() / (width - 1), canvas.height.toFloat() / (height - 1))

            paint.style = Paint.Style.FILL

            // Marked triangles are left out of both passes.
            for (t in triangles) {
                val om = t.marked
                if (om == null) {
                    drawPolygon(t)
                }
            }

            if (outlineWidth > 0)
                for (t in triangles) {
                    val om = t.marked
                    if (om == null) {
                        drawPolygon(t, true, outlineWidth, outlineBrightness, outlinePresence)
                    }
                }


            paint.style = Paint.Style.STROKE
            paint.color = Color.RED

            paint.strokeWidth = Math.max(1.0, 30.0f / Math.sqrt(triangles.size.toDouble())).toFloat()
        }

        /**
         * Fills t with its cached colour unless noFill is set, then optionally strokes the edges
         * it shares with neighbours. path and paint are shared fields: path is reset on entry, and
         * paint is left in FILL style on return for the next call.
         */
        fun drawPolygon(t: Triangle, noFill: Boolean = false, outlineWidth: Float = 0f, outlineBrightness: Float = 0f, outlinePresence: Float = 0f) {
            paint.isAntiAlias = false
            path.reset()
            path.moveTo(t.a.x, t.a.y)
            path.lineTo(t.b.x, t.b.y)
            path.lineTo(t.c.x, t.c.y)
            path.close()
            val color = getTriangleColor(t)
            paint.color = color
            if (!noFill)
                canvas.drawPath(path, paint)

            if (outlineWidth > 0) {
                paint.style = Paint.Style.STROKE
                // The width is in source pixels, before the canvas scale: a 2000-pixel-wide source
                // with stroke_width 1 gives 2000 * 1 * 0.0002 = 0.4.
                paint.strokeWidth = width * outlineWidth * .0002f
                paint.strokeJoin = Paint.Join.BEVEL
                paint.isAntiAlias = true
                // Edges on the outer rectangle have no neighbour and are never outlined.
                val neighbors = t.getAdjacentTriangles()
                for (otherT in neighbors) {
                    if (drawnSegments.contains(Pair(t, otherT)) || drawnSegments.contains(Pair(otherT, t)))
                        continue


                    val otherColor = getTriangleColor(otherT)
                    val gc1 = getBarycenterColor(t)
                    val gc2 = getBarycenterColor(otherT)
                    // An edge is drawn only when the source colours at the two barycenters differ
                    // by at least threshold * 755 under Bitmaps.rgbDistance. Threshold 0 draws
                    // every shared edge; 0.5 needs a distance of 377.5.
                    val gdistance = Bitmaps.rgbDistance(gc1, gc2)
                    if (gdistance >= outlinePresence * 755) {
                        // The edge colour is the average of both fill colours, shifted by the
                        // brightness argument.
                        var edgeColor = Bitmaps.averageColors(color, otherColor)
                        edgeColor = Bitmaps.changeColorLuminosity(edgeColor, outlineBrightness)
                        paint.color = edgeColor
                        val seg = t.getCommonSegment(otherT)
                        if (seg != null)
                            canvas.drawLine(seg.first.x, seg.first.y, seg.second.x, seg.second.y, paint)
                    }
                    // The pair is recorded even when no line was drawn, so the neighbour does not
                    // test the same edge again from its side.
                    drawnSegments.add(Pair(t, otherT))
                }

                paint.isAntiAlias = false
            }

            // Marked triangles are stroked in their mark colour. The width is 30 / sqrt(triangle
            // count), but at least 1: 400 triangles give 1.5.
            if (t.marked != null) {
                paint.strokeWidth = Math.max(1.0, 30.0f / Math.sqrt(triangles.size.toDouble())).toFloat()
                paint.color = t.marked!!
                canvas.drawPath(path, paint)
            }

            paint.style = Paint.Style.FILL
        }

        open fun drawProblemTriangle(t: Triangle) {
            drawPolygon(t, true)
        }

        open fun drawPoint(p: Point) {
            paint.style = Paint.Style.FILL
            paint.color = Color.RED
            canvas.drawCircle(p.x, p.y, 3f, paint)
        }

        /**
         * Linear scan that tests every triangle in the collection with intercepts; AlgoPointPick
         * narrows the candidates through its grid.
         */
        open fun getInterceptedTriangles(t: Triangle): Collection<Triangle> {
            val interceptedTriangles = HashSet<Triangle>()

            for (t2 in triangles) {
                if (t.intercepts(t2)) {
                    interceptedTriangles.add(t2)
                }
            }

            return interceptedTriangles
        }

        /**
         * Replaces the pair t1, t2 by the two triangles on the other diagonal. intruder must be
         * t2's vertex that is not in t1; the other two vertices of t2 form the shared edge, and
         * outsider is t1's vertex off that edge. For t1 = (P, Q, R), t2 = (Q, R, S) and intruder
         * S, the result is (Q, S, P) and (R, S, P), which swaps edge QR for SP. The caller must
         * remove t1 and t2.
         */
        fun flip(t1: Triangle, t2: Triangle, intruder: Point): Collection<Triangle> {

            val common1: Point
            val common2: Point

            if (t2.a === intruder) {
                common1 = t2.b
                common2 = t2.c
            } else if (t2.b === intruder) {
                common1 = t2.a
                common2 = t2.c
            } else {
                common1 = t2.a
                common2 = t2.b
            }
            val outsider = getOutsider(t2, t1)

            val flippedTriangles = ArrayList<Triangle>()
            flippedTriangles.add(Triangle(common1, intruder, outsider))
            flippedTriangles.add(Triangle(common2, intruder, outsider))
            return flippedTriangles
        }

        /**
         * Drops t from the sorted list and from its vertices' incidence sets. For a freshly split
         * triangle flipped during the cascade, which is not in the list, only the vertex
         * registrations are removed.
         */
        open fun removeTriangle(t: Triangle) {
            (triangles as LinkedList).remove(t)
            t.delete()
        }

        // returns the vertex of t2 that is not shared with t1
        fun getOutsider(t1: Triangle, t2: Triangle): Point {
            // Vertices are compared by reference, so only the same Point object counts as shared;
            // when all three are shared, c is returned.
            if (t2.a !== t1.a && t2.a !== t1.b && t2.a !== t1.c)
                return t2.a
            if (t2.b !== t1.a && t2.b !== t1.b && t2.b !== t1.c)
                return t2.b
            return t2.c
        }

        /**
         * Fans out from newPoint to the edges ab, ac and cb. The three tile t only when newPoint
         * is inside it. t itself is untouched; run removes it afterwards.
         */
        fun splitTriangle(t: Triangle, newPoint: Point): ArrayList<Triangle> {
            val newTriangles = ArrayList<Triangle>()
            newTriangles.add(Triangle(newPoint, t.a, t.b))
            newTriangles.add(Triangle(newPoint, t.a, t.c))
            newTriangles.add(Triangle(newPoint, t.c, t.b))
            return newTriangles
        }

        /**
         * Edge-flip pass over the triangles just created, with processedList used as a stack (pop
         * and push at the head). Each popped triangle is checked against its neighbours. The first
         * neighbour whose far vertex lies inside the circumcircle triggers a flip: both old
         * triangles are dropped and the two new ones are pushed to be checked again. Triangles
         * that pass all checks collect in cascadedList, which run adds to the collection.
         */
        fun cascadeDelaunay(newTriangles: Collection<Triangle>): Collection<Triangle> {
            val processedList = LinkedList(newTriangles)
            val cascadedList = HashSet<Triangle>()

            // Once set, no more flips happen and the rest of the stack is only collected, so one
            // insertion causes at most 21 flips.
            var precision = false
            var loop = 0

            while (!processedList.isEmpty()) {
                val t1 = processedList.pop()
                // Added before its neighbours are checked, and removed again if it gets flipped.
                cascadedList.add(t1)
                for (t2 in t1.getAdjacentTriangles()) {
                    val outsider = getOutsider(t1, t2)
                    if (!precision && !t1.isDelaunay2(outsider)) {
                        loop++
                        cascadedList.remove(t1)
                        // t2 may be a new triangle that was already checked or is still on the
                        // stack, or an older one in the collection. It leaves both lists here and
                        // leaves the collection through removeTriangle below.
                        cascadedList.remove(t2)
                        processedList.remove(t2)
                        val flipped = flip(t1, t2, outsider)
                        for (f in flipped) {
                            processedList.push(f)
                        }
                        removeTriangle(t1)
                        removeTriangle(t2)

                        // after 20 flips, stop flipping for the rest of the cascade
                        if (loop > 20) {
                            Log.d(ImageTransform.TAG, ">>>>>>>>>>>>>>>> cascade loop " + loop + ": " + t1 + " " + t2)
                            if (loop > 20) {
                                Log.d(ImageTransform.TAG, ">>>>>>>>>>>>>>>> cascade loop break")
                                precision = true
                            }
                        }

                        // t1 no longer exists, so its remaining neighbours are not visited.
                        break
                    }
                }
            }

            return cascadedList
        }

        /**
         * Step-limited form of cascadeDelaunay. It spends the iterations field as a budget and
         * marks triangles: blue while examined, red when a flip is needed, green when the edge
         * passes, and cyan on new triangles, which is cleared again if budget remains. When the
         * budget runs out, the current triangle is pushed back and the loop ends.
         */
        fun cascadeDelaunay2(newTriangles: Collection<Triangle>): Collection<Triangle> {
            val processedList = LinkedList(newTriangles)
            val cascadedList = HashSet<Triangle>()
            val red = -0x10000
            val green = -0xff0100
            val blue = -0xffff01
            val cyan = -0xff0001
            while (!processedList.isEmpty() && iterations > 0) {
                val t1 = processedList.pop()
                t1.mark(blue)

                iterations--
                if (iterations <= 0) {
                    processedList.push(t1)
                    break
                }

                for (t2 in t1.getAdjacentTriangles()) {
                    t1.mark(blue)
                    t2.mark(blue)
                    iterations--
                    if (iterations <= 0) {
                        processedList.push(t1)
                        break
                    }

                    val outsider = getOutsider(t1, t2)
                    if (!t1.isDelaunay2(outsider)) {
                        // if not delaunay, flip the edge shared by both triangles
                        iterations--
                        t1.mark(red)
                        t2.mark(red)
                        if (iterations <= 0) {
                            processedList.push(t1)
                            break
                        }

                        cascadedList.remove(t1)
                        processedList.remove(t2)
                        val flipped = flip(t1, t2, outsider)
                        for (f in flipped) {
                            processedList.push(f)
                        }
                        removeTriangle(t1)
                        removeTriangle(t2)

                        iterations--
                        for (f in flipped) {
                            f.mark(cyan)
                        }
                        if (this.iterations > 0) {
                            for (f in flipped) {
                                f.unmark()
                            }
                            iterations--
                        }
                        break
                    }
                    else {
                        cascadedList.add(t1)
                        iterations--
                        t1.mark(green)
                        t2.mark(green)
                        if (iterations <= 0) {
                            processedList.push(t1)
                            break
                        }
                        t2.unmark()
                        t1.unmark()
                        iterations--
                        if (iterations <= 0) {
                            processedList.push(t1)
                            break
                        }
                    }

                }
                Log.d(ImageTransform.TAG, ">>>>>>>>>>>>>>>> cascade " + processedList.size)
            }
            // Triangles still on the stack were never checked, but they are returned with the
            // rest, so none are lost.
            cascadedList.addAll(processedList)

            return cascadedList
        }

        /**
         * Samples the source at one point, the centroid. The outline threshold uses this, while
         * fills use the sampled average.
         */
        fun getBarycenterColor(t: Triangle): Int {
            val barycenter = t.getBarycenter()
            val color = getColorAt(barycenter)
            return color
        }

        /**
         * Truncates toward zero and clamps, so any coordinate maps to a valid pixel: (-0.3, 12.9)
         * reads pixel (0, 12).
         */
        fun getColorAt(point: Point): Int {
            val x = Math.max(0, Math.min(width - 1, point.x.toInt()))
            val y = Math.max(0, Math.min(height - 1, point.y.toInt()))
            return pixels[x + y * width]
        }

        /**
         * Ranking key for the sorted list: larger triangles are split first.
         */
        fun getTriangleSplitability(t: Triangle): Float {

            return t.getArea()
        }

        /**
         * Samples each triangle once and caches the result. Sampling is random, so without the
         * cache the fill and outline passes would see different colours.
         */
        fun getTriangleColor(t: Triangle): Int {
            var triangleColor: Int?
            if (cachedColors.containsKey(t))
                triangleColor = cachedColors[t]
            else
                triangleColor = getFlatColor(t)

            if (triangleColor != null) {
                cachedColors.put(t, triangleColor)
            }

            return triangleColor!!
        }

        /**
         * Average of 50 samples from getRandomInnerPoint.
         */
        fun getFlatColor(t: Triangle): Int {
            return getInnerSampleAverageColor(t, 50)
        }

        /**
         * Averages each RGB channel over the random points and rounds; Color.rgb gives an opaque
         * colour. With 0 samples the divisions give NaN, which Math.round turns into 0.
         */
        fun getInnerSampleAverageColor(t: Triangle, samples: Int): Int {
            var totalR = 0.0f
            var totalG = 0.0f
            var totalB = 0.0f
            for (i in 0 until samples) {
                val color = getColorAt(t.getRandomInnerPoint())
                totalR += Color.red(color).toFloat()
                totalG += Color.green(color).toFloat()
                totalB += Color.blue(color).toFloat()
            }

            totalR /= samples
            totalG /= samples
            totalB /= samples

            return Color.rgb(Math.round(totalR), Math.round(totalG), Math.round(totalB))
        }

        /**
         * Same averaging, but with getRandomPointInside, so samples can fall on edges.
         */
        fun getSampleAverageColor(t: Triangle, samples: Int): Int {
            var totalR = 0.0f
            var totalG = 0.0f
            var totalB = 0.0f
            for (i in 0 until samples) {
                val color = getColorAt(t.getRandomPointInside())
                totalR += Color.red(color).toFloat()
                totalG += Color.green(color).toFloat()
                totalB += Color.blue(color).toFloat()
            }

            totalR /= samples
            totalG /= samples
            totalB /= samples

            return Color.rgb(Math.round(totalR), Math.round(totalG), Math.round(totalB))
        }

        /**
         * Head of the collection, which is the largest area for the sorted LinkedList; an empty
         * collection makes next() throw NoSuchElementException.
         */
        open fun getTriangleToSplit(): Triangle {
            val t = triangles.iterator().next()
            return t
        }

        /**
         * Inserts before the first triangle with a smaller area, keeping the list in descending
         * order; equal areas go after the ones already there. For areas [50, 30, 10] plus 20, the
         * iterator passes 50 and 30, finds 10 smaller, and steps back so 20 lands before it: [50,
         * 30, 20, 10]. Cost is linear in the list length.
         */
        open fun addTriangle(t: Triangle) {
            val splittability = getTriangleSplitability(t)

            // maintain a sorted queue to make choosing quick
            val it = (triangles as LinkedList).listIterator()

            var added = false
            while (it.hasNext()) {
                val n = it.next()
                if (splittability > getTriangleSplitability(n)) {
                    // Steps back so add() inserts before n rather than after it.
                    it.previous()
                    it.add(t)
                    added = true
                    break
                }
            }

            if (!added)
                (triangles as LinkedList).addLast(t)
        }

        fun addTriangles(ts: Collection<Triangle>) {
            for (t in ts) {
                addTriangle(t)
            }
        }
    }

    /**
     * Replaces random insertion with a precomputed list of candidate points from the edge map. The
     * triangle under each point is found through a uniform grid of triangle sets. The collection
     * becomes a HashSet, because getSplit chooses by point, not by triangle size. variability sets
     * how many more candidate cells than insertions are scored.
     */
    inner class AlgoPointPick(source: Bitmap, gradientMap: Bitmap?, internal var variability: Float, evalContext: EvalContext) : AlgoSmoothEdgeMap(source, gradientMap, evalContext) {
        /**
         * Cursor into points, advanced by pickPoint and never reset.
         */
        internal var pickedPointIndex: Int = 0

        internal var points = ArrayList<Point>()

        /**
         * Row-major grid, index x + y * triangleGridCellXSize. Each cell holds every triangle
         * whose bounding box overlaps it, so one triangle can be in many cells. The grid is empty
         * until getBestPointsInCells sizes it.
         */
        internal var triangleGrid = Array<HashSet<Triangle>>(0) { HashSet<Triangle>() }
        internal var triangleGridCellSize = 0.0
        internal var triangleGridCellXSize = 0
        internal var triangleGridCellYSize = 0

        /**
         * The candidates must be computed before super.prepareRun. That call adds the first two
         * triangles through addTriangle, which indexes triangleGrid, and getBestPointsInCells is
         * what builds the grid.
         */
        override fun prepareRun() {
            val t1 = System.currentTimeMillis()
            val points = getBestPointsInCells(iterations)
            // Points are consumed in descending score order. The corner placeholders come last,
            // and when run stops after `iterations` splits, the lowest-scored picks are the ones
            // left unused.
            val sortedPoints = points.sortedWith(compareByDescending { it.second })
            this.points.addAll(sortedPoints.map {it.first})
            val t2 = System.currentTimeMillis()
            Log.d(ImageTransform.TAG, "%%%%%%%%%%%% point distrib " + iterations + " in " + (t2 - t1) + " ms")
            Log.d(ImageTransform.TAG, "%%%%%%%%%%%% Triangulate will use " + this.points.size + " points")

            super.prepareRun()
        }

        override fun initTriangles() {
            triangles = HashSet<Triangle>()
        }

        /**
         * Splits the image into about icells square cells and keeps the highest-red edge-map pixel
         * of each as a candidate, scored by that red value. icells is finalCells times variability
         * (at least 1.1), but at least 20. For example, 100 insertions with variability 2 give 200
         * cells; on a 1000 x 800 image, csize = sqrt(800000 / 200) = 63.2, giving a 16 x 13 grid
         * of 208 candidates. As a side effect it sizes triangleGrid.
         */
        fun getBestPointsInCells(finalCells: Int): ArrayList<Pair<Point, Float>> {
            val icells = max(20.0f, finalCells.toFloat() * max(1.1f, variability))

            val csize = Math.sqrt((width * height / icells).toDouble()) // cell size
            val gridwidth = ceil(width.toDouble() / csize).toInt()
            val gridheight = ceil(height.toDouble() / csize).toInt()
            val gpixels = IntArray(width * height)

            val points = ArrayList<Pair<Point, Float>>()

            var iy = 0

            // triangles are indexed in a coarser grid to find them quickly by position
            triangleGridCellSize = 2.0 * csize
            // Triangle-grid cells are twice the candidate size: 126.5 in the example, giving an 8
            // x 7 grid.
            triangleGridCellXSize = ceil(width.toDouble() / triangleGridCellSize).toInt()
            triangleGridCellYSize = ceil(height.toDouble() / triangleGridCellSize).toInt()
            triangleGrid = Array<HashSet<Triangle>>(triangleGridCellXSize * triangleGridCellYSize, { HashSet<Triangle>() })

            // smoothEdgeMap must be present here; it comes from contourMap, which
            // computeGaussianDiff fills only on SDK 17 and above.
            smoothEdgeMap!!.getPixels(gpixels, 0, width, 0, 0, width, height)

            while (iy < gridheight) {
                // Start rounded up, end rounded down and clamped, so neighbouring cells share a
                // pixel row only when a boundary falls exactly on an integer.
                val sy = Math.ceil((iy.toDouble() * csize)).toInt()
                val ey = Math.min(height - 1, Math.floor(((iy + 1).toDouble() * csize)).toInt())
                var sx: Int
                var ex: Int
                var ix = 0
                while (ix < gridwidth) {
                    var maxC = Int.MIN_VALUE
                    sx = Math.ceil((ix.toDouble() * csize)).toInt()
                    ex = Math.min(width - 1, Math.floor(((ix + 1).toDouble() * csize)).toInt())

                    val bestP = Point (0f, 0f)

                    // corner cells keep (0, 0) with the lowest score
                    val corner = (ix == 0 && iy == 0) || (ix == 0 && iy == gridheight - 1) || (ix == gridwidth - 1 && iy == 0) || (ix == gridwidth - 1 && iy == gridheight - 1)
                    if (!corner) {
                        for (y in sy..ey) {
                            for (x in sx..ex) {
                                val c = Color.red(gpixels[x + y * width])
                                // Strict > keeps the first pixel with the top red value in row
                                // order.
                                if (c > maxC) {
                                    // A jitter of up to 0.1 pixel moves the point toward the image
                                    // centre and off integer coordinates. A pick at x = 0 or width
                                    // - 1 usually ends up strictly inside the rectangle rather
                                    // than on its edge, where containsStrict would reject it.
                                    bestP.x = x + (if (x < width / 2) rnd.nextFloat() * .1f else rnd.nextFloat() * -.1f)
                                    bestP.y = y + (if (y < height / 2) rnd.nextFloat() * .1f else rnd.nextFloat() * -.1f)
                                    maxC = c
                                }
                            }
                        }
                    }

                    ix += 1
                    // One entry per cell, so the list has gridwidth * gridheight entries; corner
                    // cells get score Int.MIN_VALUE. Their (0, 0) lies on a vertex, so getSplit
                    // finds no triangle strictly containing it and moves on.
                    points.add(Pair ( bestP, maxC.toFloat()))
                }

                iy += 1
            }

            return points
        }

        /**
         * Alternative candidate source: min(3000, 100 per iteration) random points, each scored by
         * the edge-map red at its rounded position.
         */
        fun getSampledPoints(iterations: Int): ArrayList<Pair<Point, Float>>
        {
            val npoints = Math.min(3000, iterations * 100)
            val points = ArrayList<Pair<Point, Float>>()

            for (currPoint in 0..npoints - 1) {
                val newPoint = Point(rnd.nextFloat() * (width - 1), rnd.nextFloat() * (height - 1))

                val pc = getVal(Math.round(newPoint.x), Math.round(newPoint.y))
                points.add(Pair (newPoint, pc))
            }

            return points
        }

        /**
         * Next candidate in score order, or null once all are used.
         */
        fun pickPoint(): Point? {
            if (pickedPointIndex < points.size) {
                return points[pickedPointIndex++]
            }
            return null
        }

        /**
         * Looks up the grid cell under the next candidate and returns the first triangle there
         * that strictly contains it. Points on an edge or vertex, or in no triangle of the cell,
         * are logged and skipped. When the list runs out it throws, which run catches as the end
         * of its loop, so this override never returns a null point.
         */
        override fun getSplit(): Pair<Triangle, Point> {
            var newPoint: Point?
            do {
                newPoint = pickPoint()

                if (newPoint != null) {
                    // Candidates lie within 0..width-1 and 0..height-1, so truncated indices stay
                    // inside the grid; with cells of 126.5, (300.2, 90.0) goes to cell (2, 0).
                    val gx = (newPoint.x / triangleGridCellSize).toInt()
                    val gy = (newPoint.y / triangleGridCellSize).toInt()

                    val cell = triangleGrid[gx + gy * triangleGridCellXSize]
                    // Every triangle overlapping the cell is registered in it, so a triangle
                    // containing the point is found here if one exists.
                    for (t in cell) {
                        if (t.containsStrict(newPoint)) {
                            return Pair(t, newPoint)
                        }
                    }
                    Log.d(ImageTransform.TAG, ">>>>> Couldn't find triangle containing point " + newPoint + " AT ALL in " + width + " x " + height)
                }

            } while (newPoint != null)

            throw RuntimeException("No available points")
        }

        override fun drawProblemTriangle(t: Triangle) {
            super.drawProblemTriangle(t)
        }

        /**
         * Also outlines the grid cell the point falls in.
         */
        override fun drawPoint(p: Point) {
            paint.style = Paint.Style.FILL
            paint.color = Color.RED
            canvas.drawCircle(p.x, p.y, 3f, paint)

            val x = (p.x / triangleGridCellSize).toInt()
            val y = (p.y / triangleGridCellSize).toInt()
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2f
            val cellSize = triangleGridCellSize.toFloat()
            canvas.drawRect(x * cellSize, y * cellSize, (x + 1) * cellSize, (y + 1) * cellSize, paint)
        }

        /**
         * Adds t to the set and to every grid cell its clamped bounding box touches.
         */
        override fun addTriangle(t: Triangle) {
            (triangles as HashSet).add(t)
            val bb = getBoundingTriangleInGrid(t)
            for (y in bb.top..bb.bottom) {
                for (x in bb.left..bb.right) {
                    triangleGrid[x + y * triangleGridCellXSize].add(t)
                }
            }
        }

        /**
         * Vertices never move, so recomputing the bounding box after delete gives exactly the
         * cells addTriangle used.
         */
        override fun removeTriangle(t: Triangle) {
            (triangles as HashSet).remove(t)
            t.delete()
            val bb = getBoundingTriangleInGrid(t)
            for (y in bb.top..bb.bottom) {
                for (x in bb.left..bb.right) {
                    triangleGrid[x + y * triangleGridCellXSize].remove(t)
                }
            }
        }

        /**
         * Turns the triangle's bounding box into an inclusive, clamped range of grid cell indices,
         * so the Rect holds cell indices, not pixels. With cells of 126.5, x from 100 to 300 gives
         * columns 0 through 2.
         */
        fun getBoundingTriangleInGrid(t: Triangle): Rect {
            val left = Math.min(Math.min(t.a.x, t.b.x), t.c.x)
            val top = Math.min(Math.min(t.a.y, t.b.y), t.c.y)
            val right = Math.max(Math.max(t.a.x, t.b.x), t.c.x)
            val bottom = Math.max(Math.max(t.a.y, t.b.y), t.c.y)
            return Rect (Math.max(0, Math.min(triangleGridCellXSize - 1, Math.floor(left / triangleGridCellSize).toInt())),
                    Math.max(0, Math.min(triangleGridCellYSize - 1, Math.floor(top / triangleGridCellSize).toInt())),
                    Math.max(0, Math.min(triangleGridCellXSize - 1, Math.floor(right / triangleGridCellSize).toInt())),
                    Math.max(0, Math.min(triangleGridCellYSize - 1, Math.floor(bottom / triangleGridCellSize).toInt())))
        }

        /**
         * Gathers candidates from the overlapped cells into a set, since one triangle can sit in
         * several cells, and tests only those.
         */
        override fun getInterceptedTriangles(t: Triangle): Collection<Triangle> {
            val candidates = HashSet<Triangle>()
            val interceptingTriangles = HashSet<Triangle>()

            val bb = getBoundingTriangleInGrid(t)
            for (y in bb.top..bb.bottom) {
                for (x in bb.left..bb.right) {
                    candidates.addAll(triangleGrid[x + y * triangleGridCellXSize])
                }
            }

            for (t2 in candidates) {
                if (t.intercepts(t2)) {
                    interceptingTriangles.add(t2)
                }
            }

            return interceptingTriangles
        }
    }

    /**
     * Adds contourMap, built in the constructor. This runs after Algo's init, so width and height
     * are already set.
     */
    open inner class AlgoGaussianDiff(source: Bitmap, gradientMap: Bitmap?, evalContext: EvalContext) : Algo(source, gradientMap, evalContext) {
        var contourMap: Bitmap? = null

        init {
            computeGaussianDiff()
        }

        /**
         * On SDK 17 and above, blurs the source with arguments 5 and 1 and feeds both blurs to the
         * GL per-pixel program named color_greydiff at width x height; below that, contourMap
         * stays null. The completor returns the produced bitmap unchanged.
         */
        protected fun computeGaussianDiff() {
            if (Build.VERSION.SDK_INT >= 17) {
                val bitmaps = arrayOf<Bitmap?>(Bitmaps.blur(source, 5), Bitmaps.blur(source, 1))
                val completor = object : TypedThunk1<Bitmap> {
                    override fun call(bitmap: Bitmap): Bitmap {
                        return bitmap
                    }
                }
                ImagePerPixelTransformGL.Companion.initialize()
                contourMap = GLFrameBufferWorker.runPerPixelProgram<Bitmap>(evalContext, bitmaps, null, "", "color_greydiff", (2312231).toLong(), completor, width, height, 1024)
            }
        }
    }

    /**
     * Exposes the edge map as smoothEdgeMap and adds sampling helpers on it, plus a getNewPoint
     * that nudges a barycenter along the map's gradient. Both branches take contourMap as it is,
     * so smoothEdgeMap is null exactly when contourMap is.
     */
    open inner class AlgoSmoothEdgeMap(source: Bitmap, gradientMap: Bitmap?, evalContext: EvalContext) : AlgoGaussianDiff(source, gradientMap, evalContext) {
        internal var smoothEdgeMap: Bitmap? = null

        init {
            computeBlurredEdgeMap()
        }

        protected fun computeBlurredEdgeMap() {
            if (Build.VERSION.SDK_INT >= 17) {
                val edgeMap = contourMap
                smoothEdgeMap = edgeMap
            } else {
                smoothEdgeMap = contourMap
            }
        }

        /**
         * Red channel (0..255) of the edge map at the clamped pixel, or 0 when there is no map.
         */
        fun getVal(x: Int, y: Int): Float {
            return Color.red(if (smoothEdgeMap != null) smoothEdgeMap!!.getPixel(Math.min(width - 1, Math.max(0, x)), Math.min(height - 1, Math.max(0, y))) else 0).toFloat()
        }

        /**
         * Lower is better: (255 - red) / 2, so red 255 scores 0 and red 55 scores 100. Without a
         * map every point scores 127.5.
         */
        fun getFitness(p: Point): Float {
            val px = Math.max(0, Math.min(width - 1, Math.round(p.x)))
            val py = Math.max(0, Math.min(height - 1, Math.round(p.y)))
            val fitness = (255 - Color.red(if (smoothEdgeMap != null) smoothEdgeMap!!.getPixel(px, py) else 0)) * .5f
            return fitness
        }

        /**
         * Starts at the barycenter and tries one step of delta times the gradient. The step is
         * kept only if the point stays in the triangle and scores a lower fitness. delta is
         * sqrt(area) / 10, but at least 1; an area of 5000 gives 7.07. The barycenter is the
         * triangle's cached object: it is moved for the test and then set to the returned point,
         * so the cache ends up holding the result.
         */
        override fun getNewPoint(triangle: Triangle): Point? {
            var bestPoint: Point?
            val delta = Math.max(1.0, Math.sqrt(triangle.getArea().toDouble()) / 10).toFloat()
            val barycenter = triangle.getBarycenter() ?: return null
            val originalEdgeFitness = getFitness(barycenter)

            bestPoint = Point(barycenter.x, barycenter.y)

            val gradient = computeGradient(barycenter)

            // A zero gradient, from a flat map or no map, leaves the barycenter as the answer.
            if (gradient.x != 0.0f || gradient.y != 0.0f) {
                // one step along the gradient, kept if it stays inside and lowers the fitness
                val newTriangleDelta = vecadd(barycenter, delta, gradient)
                barycenter.x = newTriangleDelta.x
                barycenter.y = newTriangleDelta.y
                if (triangle.contains(barycenter)) {
                    val curEdgeFitness = getFitness(barycenter)
                    // Fitness falls as red rises, so the step is kept only where the edge response
                    // is stronger.
                    if (curEdgeFitness < originalEdgeFitness) {
                        bestPoint = Point(barycenter.x, barycenter.y)
                    }
                }
            }

            barycenter.x = bestPoint.x
            barycenter.y = bestPoint.y
            return bestPoint
        }

        /**
         * Halved central differences of the red channel at the rounded point: red 100 at x-1 and
         * 140 at x+1 give dx = 20. getVal clamps the neighbour reads, so border points get a
         * one-sided difference.
         */
        fun computeGradient(currentPoint: Point): Point {
            val x = java.lang.Math.round(currentPoint.x)
            val y = java.lang.Math.round(currentPoint.y)
            val dx = getVal(x + 1, y) - getVal(x - 1, y)

            val dy = getVal(x, y + 1) - getVal(x, y - 1)
            return Point(dx / 2f, dy / 2f)
        }

        /**
         * Scales the given point in place to unit length unless it is (0, 0), and returns the same
         * object.
         */
        fun getNormalizedGradient(gradient: Point): Point {
            gradient.run {
                computeGradient(this)
                val norme = java.lang.Math.sqrt((x * x + y * y).toDouble()).toFloat()
                if (norme != 0f) {
                    x = x / norme
                    y = y / norme
                }
                return this
            }
        }

    }

    /**
     * Mutable 2-D point that also records the triangles using it as a vertex; these sets are the
     * mesh's adjacency structure. Equality is by reference, so two Points with equal coordinates
     * are separate vertices.
     */
    class Point {
        internal var x: Float = 0.toFloat()
        internal var y: Float = 0.toFloat()
        /**
         * Created on the first addTriangle; until then it is null, which removeTriangle and clear
         * accept.
         */
        internal var triangles: HashSet<Triangle>? = null

        constructor(x: Float, y: Float) {
            this.x = x
            this.y = y
        }

        constructor(x: Int, y: Int) {
            this.x = x.toFloat()
            this.y = y.toFloat()
        }

        /**
         * These helpers return new Points with no triangle set.
         */
        fun minus(p: Point): Point {
            return Point(x - p.x, y - p.y)
        }

        fun plus(p: Point): Point {
            return Point(x + p.x, y + p.y)
        }

        fun times(k: Float): Point {
            return Point(x * k, y * k)
        }

        fun clear() {
            if (triangles != null)
                triangles!!.clear()
        }

        fun addTriangle(triangle: Triangle) {
            if (triangles == null)
                triangles = HashSet()
            triangles!!.add(triangle)
        }

        fun removeTriangle(triangle: Triangle) {
            if (triangles != null)
                triangles!!.remove(triangle)
        }

        override fun toString(): String {
            return "($x, $y)"
        }
    }

    /**
     * Mesh face over three shared Points. The constructor may swap a and b to fix the winding, so
     * callers cannot rely on argument order. Area, barycenter and circumcenter are cached on first
     * use and never recomputed, so vertices must not move after they are read.
     */
    class Triangle(internal var a: Point, internal var b: Point, internal var c: Point) {
        /**
         * JvmName renames the generated getter so the property does not clash on the JVM with the
         * getArea() function.
         */
        @get:JvmName("getArea_2")
        var area: Float? = null
        internal var barycenter: Point? = null
        /**
         * Highlight colour: draw does not fill marked triangles, and drawPolygon strokes them in
         * this colour.
         */
        internal var marked: Int? = null
        internal var center: Point? = null

        /**
         * Registration makes the triangle visible to getAdjacentTriangle at once, before it is in
         * any collection.
         */
        init {
            a.addTriangle(this)
            b.addTriangle(this)
            c.addTriangle(this)
            sortCounterClockwise()
        }

        /**
         * Inclusive bounds, so points on edges and vertices count as inside. u is the weight
         * toward c and v toward b: with a at (0,0), b at (0,2) and c at (2,0), the point (0.5,
         * 0.5) gets u = v = 0.25, sum 0.5, inside.
         */
        fun contains(p: Point): Boolean {
            // Compute vectors
            val v0 = sub(c, a)
            val v1 = sub(b, a)
            val v2 = sub(p, a)

            // Compute dot products
            val dot00 = dot(v0, v0)
            val dot01 = dot(v0, v1)
            val dot02 = dot(v0, v2)
            val dot11 = dot(v1, v1)
            val dot12 = dot(v1, v2)

            // Compute barycentric coordinates
            val invDenom = 1 / (dot00 * dot11 - dot01 * dot01)
            val u = (dot11 * dot02 - dot01 * dot12) * invDenom
            val v = (dot00 * dot12 - dot01 * dot02) * invDenom

            // Check if point is in triangle
            return u in 0f..1f && v in 0f..1f && (u + v <= 1)
        }

        /**
         * Points on an edge or vertex count as outside, and a degenerate triangle (det 0) contains
         * nothing. getSplit uses this so an inserted point never lies on an existing edge, where
         * splitTriangle would produce a zero-area triangle.
         */
        fun containsStrict(p: Point): Boolean {
            // Compute vectors
            val v0 = sub(c, a)
            val v1 = sub(b, a)
            val v2 = sub(p, a)

            // Compute dot products
            val dot00 = dot(v0, v0)
            val dot01 = dot(v0, v1)
            val dot02 = dot(v0, v2)
            val dot11 = dot(v1, v1)
            val dot12 = dot(v1, v2)

            // Compute barycentric coordinates
            val det = dot00 * dot11 - dot01 * dot01
            if (det == 0f)
                return false
            val invDenom = 1 / det
            val u = (dot11 * dot02 - dot01 * dot12) * invDenom
            val v = (dot00 * dot12 - dot01 * dot02) * invDenom

            // Check if point is strictly in triangle
            return u > 0 && v > 0 && (u + v < 1)
        }

        /**
         * Undoes the constructor's registration. The vertex fields stay, so the bounding box can
         * still be computed afterwards.
         */
        fun delete() {
            a.removeTriangle(this)
            b.removeTriangle(this)
            c.removeTriangle(this)
        }

        /**
         * Scans p1's incidence set for another triangle that also has p2, which is the neighbour
         * across edge p1-p2, and returns the first match.
         */
        fun getAdjacentTriangle(p1: Point, p2: Point): Triangle? {
            if (p1.triangles != null && p2.triangles != null) {
                for (t in p1.triangles!!) {
                    if (t != this && p2.triangles!!.contains(t))
                        return t
                }
            }

            return null
        }

        /**
         * Up to three neighbours, one per edge; edges on the outer rectangle add none.
         */
        fun getAdjacentTriangles(): ArrayList<Triangle> {
            val triangles = ArrayList<Triangle>()
            val at1 = getAdjacentTriangle(a, b)
            if (at1 != null)
                triangles.add(at1)
            val at2 = getAdjacentTriangle(a, c)
            if (at2 != null)
                triangles.add(at2)
            val at3 = getAdjacentTriangle(c, b)
            if (at3 != null)
                triangles.add(at3)

            return triangles
        }

        /**
         * Half the absolute cross product, computed once.
         */
        fun getArea(): Float {
            if (area == null)
                area = getTriangleArea(a, b, c)
            return area!!
        }

        /**
         * Centroid, computed once. The returned object is shared, and
         * AlgoSmoothEdgeMap.getNewPoint moves it in place.
         */
        fun getBarycenter(): Point {

            if (barycenter == null)
                barycenter = Point((a.x + b.x + c.x) / 3f, (a.y + b.y + c.y) / 3f)

            return barycenter!!
        }

        // circumcenter, as the intersection of the perpendicular bisectors of ab and ac
        fun getCenter(): Point? {
            // Each bisector is given by the edge midpoint and a second point offset by the edge
            // vector rotated a quarter turn; the two lines are then intersected. For a = (0,0), b
            // = (2,0), c = (0,2), ab gives x = 1 and ac gives y = 1, so the centre is (1, 1).
            // Collinear vertices give parallel lines and null, which is not cached and is computed
            // again on each call.
            if (center == null) {
                val ab_mid_x = (a.x + b.x) / 2f
                val ab_mid_y = (a.y + b.y) / 2f
                val ab_orth_x = b.y + ab_mid_x - a.y
                val ab_orth_y = ab_mid_y - (b.x - a.x)
                val ac_mid_x = (a.x + c.x) / 2f
                val ac_mid_y = (a.y + c.y) / 2f
                val ac_orth_x = c.y + ac_mid_x - a.y
                val ac_orth_y = ac_mid_y - (c.x - a.x)
                center = getLineIntersection(ab_mid_x, ab_mid_y, ab_orth_x, ab_orth_y, ac_mid_x, ac_mid_y, ac_orth_x, ac_orth_y)
            }

            return center
        }

        /**
         * Returns the edge shared by reference with other, starting from the first of a, b, c that
         * other also has; null when fewer than two vertices are shared.
         */
        fun getCommonSegment(other: Triangle): Pair<Point, Point>? {
            if (a === other.a) {
                if (b === other.b || b === other.c)
                    return Pair (a, b)
                if (c === other.b || c === other.c)
                    return Pair (a, c)
            } else if (a === other.b) {
                if (b === other.a || b === other.c)
                    return Pair (a, b)
                if (c === other.a || c === other.c)
                    return Pair (a, c)
            } else if (a === other.c) {
                if (b === other.a || b === other.b)
                    return Pair (a, b)
                if (c === other.a || c === other.b)
                    return Pair (a, c)
            } else if (b === other.a) {
                if (a === other.b || a === other.c)
                    return Pair (b, a)
                if (c === other.b || c === other.c)
                    return Pair (b, c)
            } else if (b === other.b) {
                if (a === other.a || a === other.c)
                    return Pair (b, a)
                if (c === other.a || c === other.c)
                    return Pair (b, c)
            } else if (b === other.c) {
                if (a === other.a || a === other.b)
                    return Pair (b, a)
                if (c === other.a || c === other.b)
                    return Pair (b, c)
            } else if (c === other.a) {
                if (a === other.b || a === other.c)
                    return Pair (c, a)
                if (b === other.b || b === other.c)
                    return Pair (c, b)
            } else if (c === other.b) {
                if (a === other.a || a === other.c)
                    return Pair (c, a)
                if (b === other.a || b === other.c)
                    return Pair (c, b)
            } else if (c === other.c) {
                if (a === other.a || a === other.b)
                    return Pair (c, a)
                if (b === other.a || b === other.b)
                    return Pair (c, b)
            }

            return null
        }

        /**
         * Copy scaled by k about the barycenter; k = 0.5 halves each vertex's distance to it. The
         * copy uses new Points, so it is not linked to the mesh.
         */
        fun getInnerTriangle(k: Float): Triangle {
            val barycenter = getBarycenter()

            val innerA = barycenter.plus(this.a.minus(barycenter).times(k))
            val innerB = barycenter.plus(this.b.minus(barycenter).times(k))
            val innerC = barycenter.plus(this.c.minus(barycenter).times(k))

            val t = Triangle(innerA, innerB, innerC)
            return t
        }

        /**
         * Nested blend: first a point on bc with weight p1 on b, then a blend of a with that point
         * using weight p2. Both weights lie in 0.1..0.9, so every vertex weight is at least 0.01
         * and the point is strictly inside. For p1 = p2 = 0.5, the weights on a, b, c are 0.5,
         * 0.25, 0.25.
         */
        fun getRandomInnerPoint(): Point {
            val ponderation1 = .1f + rnd.nextFloat() * .8f
            val ponderation2 = .1f + rnd.nextFloat() * .8f
            val fusionbc_x = ponderation1 * b.x + (1 - ponderation1) * c.x
            val fusionbc_y = ponderation1 * b.y + (1 - ponderation1) * c.y
            val fusionabc_x = ponderation2 * a.x + (1 - ponderation2) * fusionbc_x
            val fusionabc_y = ponderation2 * a.y + (1 - ponderation2) * fusionbc_y

            return Point(fusionabc_x, fusionabc_y)
        }

        /**
         * Same blend with weights in [0, 1), so a point can land on an edge. a's weight is
         * uniform, so points are denser near a than with an area-uniform choice.
         */
        fun getRandomPointInside(): Point {
            val ponderation1 = rnd.nextFloat()
            val ponderation2 = rnd.nextFloat()
            val fusionbc_x = ponderation1 * b.x + (1 - ponderation1) * c.x
            val fusionbc_y = ponderation1 * b.y + (1 - ponderation1) * c.y
            val fusionabc_x = ponderation2 * a.x + (1 - ponderation2) * fusionbc_x
            val fusionabc_y = ponderation2 * a.y + (1 - ponderation2) * fusionbc_y

            return Point(fusionabc_x, fusionabc_y)
        }

        /**
         * Reference comparison, since Point does not override equals.
         */
        fun hasVertex(p: Point): Boolean {
            return a == p || b == p || c == p
        }

        /**
         * A cheap bounds check comes first, then the nine edge pairs are tested for a proper
         * crossing, then full containment either way. Crossings are strict, so triangles that only
         * share an edge or a vertex do not intercept.
         */
        fun intercepts(t: Triangle): Boolean {
            val l1 = min(min(a.x, b.x), c.x)
            val b1 = min(min(a.y, b.y), c.y)
            val r1 = max(max(a.x, b.x), c.x)
            val u1 = max(max(a.y, b.y), c.y)
            val l2 = min(min(t.a.x, b.x), c.x)
            val b2 = min(min(a.y, b.y), c.y)
            val r2 = max(max(a.x, b.x), c.x)
            val u2 = max(max(a.y, b.y), c.y)

            if (l1 >= r2 || l2 >= r1 || b1 >= u2 || b2 >= u1) {
                return false
            }

            if (segmentsIntersect(a, b, t.a, t.b))
                return true
            if (segmentsIntersect(a, b, t.a, t.c))
                return true
            if (segmentsIntersect(a, b, t.c, t.b))
                return true
            if (segmentsIntersect(a, c, t.a, t.b))
                return true
            if (segmentsIntersect(a, c, t.a, t.c))
                return true
            if (segmentsIntersect(a, c, t.c, t.b))
                return true
            if (segmentsIntersect(c, b, t.a, t.b))
                return true
            if (segmentsIntersect(c, b, t.a, t.c))
                return true
            if (segmentsIntersect(c, b, t.c, t.b))
                return true
            if (contains(t.a) && contains(t.b) && contains(t.c))
                return true
            if (t.contains(a) && t.contains(b) && t.contains(c))
                return true

            return false
        }

        // true when d lies on or outside the circumcircle
        fun isDelaunay2(d: Point): Boolean {
            // Uses squared distances, so no square root is taken. For a = (0,0), b = (2,0), c =
            // (0,2), the centre is (1,1) and radius² is 2: d = (2,2) lies on the circle and
            // passes, while (1.5, 1.5), at 0.5, fails and makes cascadeDelaunay flip. Collinear
            // triangles have no centre and always pass.
            getCenter()
            val circleCenter = center ?: return true
            val radius2 = (circleCenter.x - a.x) * (circleCenter.x - a.x) + (circleCenter.y - a.y) * (circleCenter.y - a.y)
            val dx = circleCenter.x - d.x
            val dy = circleCenter.y - d.y
            return dx * dx + dy * dy >= radius2
        }

        fun isDelaunay(d: Point): Boolean {
            val dx2 = d.x * d.x
            val dy2 = d.y * d.y
            val adx = a.x - d.x
            val bdy = b.y - d.y
            val cdy = c.y - d.y
            val blift = b.x * b.x - dx2 + b.y * b.y - dy2
            val clift = c.x * c.x - dx2 + c.y * c.y - dy2

            return adx * (bdy * clift - cdy * blift) < 0
        }

        fun mark(color: Int) {
            marked = color
        }

        override fun toString(): String {
            return "Triangle((" + a.x + ", " + a.y + ") - (" + b.x + ", " + b.y + ") - (" + c.x + ", " + c.y + "))"
        }

        /**
         * Swapping a and b flips the sign, so afterwards the cross product is zero or negative.
         * For a = (0,0), b = (1,0), c = (0,1) it is -1, and the order stays.
         */
        fun sortCounterClockwise() {
            // swap a and b when the cross product of (a - b) and (c - b) is positive
            val cross = (a.x - b.x) * (c.y - b.y) - (a.y - b.y) * (c.x - b.x)
            if (cross > 0) {
                val swap = a
                a = b
                b = swap
            }
        }

        fun unmark() {
            marked = null
        }

        companion object {

            /**
             * Half the absolute cross product of ab and ac, so orientation does not matter: (0,0),
             * (4,0), (0,3) gives 6.
             */
            fun getTriangleArea(a: Point, b: Point, c: Point): Float {
                return Math.abs((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)) / 2
            }
        }
    }

    companion object {
        /**
         * Shared by every Algo and Triangle; each Algo reseeds it with 0 in its init, so all
         * random choices in a run follow from that seed.
         */
        var rnd = Random()

        /**
         * create sets "iterations" and createWithCount sets "count". eval reads "iterations" first
         * and falls back to "count", so both request the same number of insertions.
         */
        fun create(source: Filter, iterations: Int): DelaunayTriangulate {
            val dt = DelaunayTriangulate()
            dt.setArg("source", source)
            dt.setArg("iterations", Constant(iterations))

            return dt
        }

        fun createWithCount(source: Filter, iterations: Int): DelaunayTriangulate {
            val dt = DelaunayTriangulate()
            dt.setArg("source", source)
            dt.setArg("count", Constant(iterations))

            return dt
        }

        /**
         * Self-check for Triangle.contains. It draws ten random triangles white on black with a
         * red outline and compares contains at each integer pixel with the rendered colour. The
         * mismatch count is only logged.
         */
        fun testTriangleContains() {
            val DIM = 200

            val bmp = Bitmap.createBitmap(DIM, DIM, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            val paint = Paint()

            var totalErrors = 0

            for (test in 1..10) {
                val a = Point(rnd.nextFloat() * DIM, rnd.nextFloat() * DIM)
                val b = Point(rnd.nextFloat() * DIM, rnd.nextFloat() * DIM)
                val c = Point(rnd.nextFloat() * DIM, rnd.nextFloat() * DIM)
                val t1 = Triangle(a, b, c)

                val path = Path()
                path.moveTo(a.x, a.y)
                path.lineTo(b.x, b.y)
                path.lineTo(c.x, c.y)
                path.close()

                paint.style = Paint.Style.FILL
                paint.color = 0xff000000.toInt()
                canvas.drawRect(0f, 0f, DIM.toFloat(), DIM.toFloat(), paint)
                paint.color = 0xffffffff.toInt()
                canvas.drawPath(path, paint)

                paint.style = Paint.Style.STROKE
                paint.color = 0xffff0000.toInt()
                paint.strokeWidth = 2f

                canvas.drawPath(path, paint)

                for (y in 0..DIM - 1) {
                    for (x in 0..DIM - 1) {
                        val p = Point(x.toFloat(), y.toFloat())
                        val pixel = bmp.getPixel(x, y)

                        // compare contains with the rendered path, ignoring the outline pixels
                        if (pixel != 0xffff0000.toInt()) {
                            val containsP = (pixel == 0xffffffff.toInt())
                            if (containsP != t1.contains(p)) {
                                Log.d(ImageTransform.TAG, "####### contains error at " + p + " for " + t1 + " actual inside: " + containsP)
                                totalErrors++
                            }
                        }
                    }
                }

            }

            Log.d(ImageTransform.TAG, "####### done testing - " + totalErrors + " errors.")

        }

        fun dot(u: Point, v: Point): Float {
            return u.x * v.x + u.y * v.y
        }

        /**
         * Intersects the infinite lines through (sa, sb) and (ta, tb), with u as the parameter
         * along t; parallel lines (det 0) give null. In the getCenter example, the lines x = 1 and
         * y = 1 give det = -4, u = 0.5 and the point (1, 1).
         */
        fun getLineIntersection(sax: Float, say: Float, sbx: Float, sby: Float, tax: Float, tay: Float, tbx: Float, tby: Float): Point? {
            val sx_len = sbx - sax
            val sy_len = sby - say
            val tx_len = tbx - tax
            val ty_len = tby - tay
            val det = sy_len * tx_len - sx_len * ty_len
            if (det == 0.0f)
                return null
            val u = ((sax - tax) * sy_len + (tay - say) * sx_len) / det
            val px = tax + tx_len * u
            val py = tay + u * ty_len
            return Point(px, py)
        }

        /**
         * Sum over the three angles of 1 / (1 - cos). An equilateral triangle scores 3 * 2 = 6,
         * and the score grows without bound as any angle nears 0. A zero-length side or a cosine
         * of 1 returns Float.MAX_VALUE.
         */
        fun getTriangleIrregularity2(t: Triangle): Float {
            val ab_x = t.b.x - t.a.x
            val ab_y = t.b.y - t.a.y
            val ac_x = t.c.x - t.a.x
            val ac_y = t.c.y - t.a.y
            val bc_x = t.c.x - t.b.x
            val bc_y = t.c.y - t.b.y

            val len_ab = sqrt((ab_x * ab_x + ab_y * ab_y).toDouble()).toFloat()
            val len_ac = sqrt((ac_x * ac_x + ac_y * ac_y).toDouble()).toFloat()
            val len_bc = sqrt((bc_x * bc_x + bc_y * bc_y).toDouble()).toFloat()
            val cos_a = (ab_x * ac_x + ab_y * ac_y) / (len_ab * len_ac)
            val cos_b = (-ab_x * bc_x + -ab_y * bc_y) / (len_ab * len_bc)
            val cos_c = (bc_x * ac_x + bc_y * ac_y) / (len_bc * len_ac)

            if (len_ab == 0f || len_ac == 0f || len_bc == 0f)
                return Float.MAX_VALUE // degenerate triangle

            if (cos_a >= 1f)
                return Float.MAX_VALUE
            if (cos_b >= 1f)
                return Float.MAX_VALUE
            if (cos_c >= 1f)
                return Float.MAX_VALUE

            val full_penalty = 1f / (1f - cos_a) + 1f / (1f - cos_b) + 1f / (1f - cos_c)
            return full_penalty

        }

        /**
         * Sums getTriangleIrregularity2 over the list; an empty list gives 0.
         */
        fun getTrianglesIrregularity2(ts: ArrayList<Triangle>): Float {
            var irreg = 0.0f
            for (t in ts) {
                irreg += getTriangleIrregularity2(t)
            }

            return irreg
        }

        fun getTrianglesIrregularity2(vararg ts: Triangle): Float {
            var irreg = 0.0f
            for (t in ts) {
                irreg += getTriangleIrregularity2(t)
            }

            return irreg
        }

        fun sub(a: Point, b: Point): Point {
            return Point(a.x - b.x, a.y - b.y)
        }

        /**
         * Solves both segments' parameters scaled by denom and flips signs so denom is positive.
         * The strict bounds reject touching at endpoints and reject parallel or collinear segments
         * (denom 0). For (0,0)-(2,2) against (0,2)-(2,0): denom is -8 and s = t = -4, which become
         * 8 and 4 after the flip, a crossing at both midpoints.
         */
        fun segmentsIntersect(sax: Float, say: Float, sbx: Float, sby: Float, tax: Float, tay: Float, tbx: Float, tby: Float): Boolean {
            var denom = (tby - tay) * (sbx - sax) - (tbx - tax) * (sby - say)
            var s = (tbx - tax) * (say - tay) - (tby - tay) * (sax - tax)
            var t = (sbx - sax) * (say - tay) - (sby - say) * (sax - tax)
            if (denom < 0) {
                s = -s
                t = -t
                denom = -denom
            }
            return 0 < s && s < denom && 0 < t && t < denom
        }

        fun segmentsIntersect(sa: Point, sb: Point, ta: Point, tb: Point): Boolean {
            return segmentsIntersect(sa.x, sa.y, sb.x, sb.y, ta.x, ta.y, tb.x, tb.y)
        }

        fun vecadd(currentPoint: Point, multiplier: Float, dir: Point): Point {
            return Point(currentPoint.x + dir.x * multiplier, currentPoint.y + multiplier * dir.y)
        }
    }

}
