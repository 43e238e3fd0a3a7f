/*
 * Interpolates y at x over an array of points that must be ascending by x. Every public variant
 * shares the same front end: empty input gives 0, one point or an out-of-range x gives the nearest
 * end's y, and a forward scan finds the segment holding x. Linear uses the segment chord directly.
 * The other variants build a local fit at each end of the segment, using getQuadratic, getTangent
 * or getCubic, and blend the two fits. Two of the variants share an eased weight k; cubicEval
 * blends overlapping four-point Cubic windows.
 */
package com.bravotec.util.math

import android.graphics.PointF

class Interpolate {
    companion object {
        /**
         * The scan leaves index at the last point whose successor's x is still at or above x. For
         * example, xs [0,1,2] with x = 1.5 gives index 1.
         */
        @JvmStatic
        fun cubic(values: Array<PointF>, x:Float):Float {
            if(values.size == 0) {
                return 0f
            }
            if(values.size == 1) {
                return values[0].y
            }
            if(x <= values[0].x) {
                return values[0].y
            }
            var end = values.size - 1
            if(x >= values[end].x) {
                return values[end].y
            }
            var index:Int = 0
            // Here x is below the last point's x, so the loop breaks by index = end - 1 at the
            // latest and index + 1 stays in bounds.
            while(index < end) {
                if(x > values[index + 1].x) {
                    ++index
                } else {
                    break
                }
            }
            val a = values[index]
            val b = values[index + 1]
            // Equal x at both segment ends would divide by zero below, so the left y is returned
            // instead.
            if(a.x == b.x) return a.y

            val A = getQuadratic(values, index)
            val B = getQuadratic(values, index + 1)

            // The fraction through the segment runs from 0 at the left point to 1 at the right
            // one.
            val y = (x - a.x) / (b.x - a.x)

            val k:Float
            // Eased weight that is cubic from each end and reaches 0.5 at y = 0.5 from both sides.
            // For example, y = 0.25 gives 0.0625 and y = 0.75 gives 0.9375.
            if(y < 0.5) {
                k = 4 * y * y * y
            } else {
                k = 1f - 4 * (1f - y) * (1f - y) * (1f - y)
            }

            // At y = 0 only A counts and at y = 1 only B, so each segment hands over from the fit
            // at its left point to the fit at its right point.
            return (1 - k) * A[x] + k * B[x]
        }

        @JvmStatic
        fun linear(values: Array<PointF>, x:Float):Float {
            if(values.size == 0) {
                return 0f
            }
            if(values.size == 1) {
                return values[0].y
            }
            if(x <= values[0].x) {
                return values[0].y
            }
            val end = values.size - 1
            if(x >= values[end].x) {
                return values[end].y
            }
            var index:Int = 0
            while(index < end) {
                if(x > values[index + 1].x) {
                    ++index
                } else {
                    break
                }
            }
            val a = values[index]
            val b = values[index + 1]
            if(a.x == b.x) return a.y

            // Straight chord. For example, a = (0,0), b = (2,4) and x = 0.5 give 4 × 0.5 / 2 = 1.
            return a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x)
        }

        @JvmStatic
        fun quadratic(values: Array<PointF>, x:Float):Float {
            if(values.size == 0) {
                return 0f
            }
            if(values.size == 1) {
                return values[0].y
            }
            if(x <= values[0].x) {
                return values[0].y
            }
            var end = values.size - 1
            if(x >= values[end].x) {
                return values[end].y
            }
            var index:Int = 0
            while(index < end) {
                if(x > values[index + 1].x) {
                    ++index
                } else {
                    break
                }
            }
            val a = values[index]
            val b = values[index + 1]
            if(a.x == b.x) return a.y

            // Each end gets a line from getTangent, read as intercept a plus slope b times x.
            val c0 = getTangent(values, index)
            val c1 = getTangent(values, index + 1)

            val y = (x - a.x) / (b.x - a.x)

            val k:Float
            if(y < 0.5) {
                k = 4 * y * y * y
            } else {
                k = 1f - 4 * (1f - y) * (1f - y) * (1f - y)
            }

            // The two end lines are evaluated at x and mixed with the same eased k.
            return (1 - k) * (c0.a + c0.b * x) + k * (c1.a + x * c1.b)
        }

        @JvmStatic
        fun quadric(values: Array<PointF>, x:Float):Float {
            if(values.size == 0) {
                return 0f
            }
            if(values.size == 1) {
                return values[0].y
            }
            if(x <= values[0].x) {
                return values[0].y
            }
            var end = values.size - 1
            if(x >= values[end].x) {
                return values[end].y
            }
            var index:Int = 0
            while(index < end) {
                if(x > values[index + 1].x) {
                    ++index
                } else {
                    break
                }
            }
            val a = values[index]
            val b = values[index + 1]
            if(a.x == b.x) return a.y

            // Four-point fits are chosen around each segment end by getCubic and blended with k.
            val A = getCubic(values, index)
            val B = getCubic(values, index + 1)

            val y = (x - a.x) / (b.x - a.x)

            val k:Float
            if(y < 0.5) {
                k = 4 * y * y * y
            } else {
                k = 1f - 4 * (1f - y) * (1f - y) * (1f - y)
            }

            return (1 - k) * A[x] + k * B[x]
        }

        @JvmStatic
        fun quadric2(values: Array<PointF>, x:Float):Float {
            if(values.size == 0) {
                return 0f
            }
            if(values.size == 1) {
                return values[0].y
            }
            if(x <= values[0].x) {
                return values[0].y
            }
            var end = values.size - 1
            if(x >= values[end].x) {
                return values[end].y
            }
            var index:Int = 0
            while(index < end) {
                if(x > values[index + 1].x) {
                    ++index
                } else {
                    break
                }
            }
            val a = values[index]
            val b = values[index + 1]
            if(a.x == b.x) return a.y

            // All evaluation after the segment search is left to cubicEval.
            return cubicEval(values, index, x)
        }

        // Blends the two cubics around the segment; the first and last segments use a single cubic.
        fun cubicEval(values: Array<PointF>, index: Int, x:Float):Float {
            // With 2, 3 or 4 points a single Line, Quadratic or Cubic through all of them is used,
            // whatever the index.
            if(values.size == 2) {
                return Line(values[0], values[1])[x]
            }
            if(values.size == 3) {
                return Quadratic(values[0], values[1], values[2])[x]
            }
            if(values.size == 4) {
                return Cubic(values[0], values[1], values[2], values[3])[x]
            }
            val y = (x - values[index].x) / (values[index + 1].x - values[index].x)

            val k:Float
            // Near the start (segment 0, or the first half of segment 1) the first four points are
            // used. Near the end the last four are used, because the shifted windows below would
            // run off the array. These guards keep index - 2 and index + 3 in range in the
            // branches that follow.
            if(index == 0 || (index == 1 && y < 0.5)) {
                return Cubic(values[0], values[1], values[2], values[3])[x]
            } else if(index == values.size - 2 || (index == values.size - 3 && y >= 0.5)) {
                return Cubic(values[values.size-4], values[values.size-3], values[values.size-2], values[values.size-1])[x]
            } else if(y < 0.5) {
                // In the first half, k runs from 0.5 at y = 0 to 1 at y = 0.5, e.g. y = 0.25 gives
                // 0.9375. Window B here is the same window A of the second half.
                val A = Cubic(values[index - 2], values[index - 1], values[index], values[index + 1])
                val B = Cubic(values[index - 1], values[index], values[index + 1], values[index + 2])
                k = 1 - 0.5f * Math.pow(2 * (0.5 - y), 3.0).toFloat()
                return MixK(A, B, k)[x]
            } else {
                val A = Cubic(values[index - 1], values[index], values[index + 1], values[index + 2])
                val B = Cubic(values[index], values[index + 1], values[index + 2], values[index + 3])
                // In the second half, k runs from 0 at y = 0.5 to 0.5 at y = 1. The pair of
                // windows and k at y = 1 match those of the next segment at y = 0, and the window
                // index-1..index+2 is shared at y = 0.5.
                k = 0.5f * Math.pow(2 * (y - 0.5f).toDouble(), 3.0).toFloat()
                return MixK(A, B, k)[x]
            }
        }

        /**
         * Interior indices take points index-1..index+2. When that would pass the end, the window
         * slides back to index-2..index+1. Index 0 and the last index use the first and last four
         * points, and fewer than four points fall back to a Line or a Quadratic.
         */
        fun getCubic(values: Array<PointF>, index:Int): MathFun {
            if(values.size == 2) {
                return Line(values[0], values[1])
            }
            if(values.size == 3) {
                return Quadratic(values[0], values[1], values[2])
            }
            if(index == 0) {
                return Cubic(values[0], values[1], values[2], values[3])
            }
            if(index == values.size - 1) {
                return Cubic(values[values.size-4], values[values.size-3], values[values.size-2], values[values.size-1])
            }
            if(index + 2 < values.size) {
                return Cubic(values[index-1], values[index], values[index + 1], values[index + 2])
            }
            return Cubic(values[index-2], values[index-1], values[index], values[index + 1])
        }

        /**
         * Point two thirds of the way from a to b.
         */
        fun get2Thirds(a:PointF, b:PointF):PointF {
            return PointF(0.33333333f * a.x + 0.6666666f * b.x, 0.33333333f * a.y + 0.6666666f * b.y)
        }

        /**
         * Point one third of the way from a to b.
         */
        fun getThird(a:PointF, b:PointF):PointF {
            return PointF(0.6666666f * a.x + 0.33333333f * b.x, 0.6666666f * a.y + 0.33333333f * b.y)
        }

        fun getCenter(a:PointF, b:PointF):PointF {
            return PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f)
        }

        /**
         * Interior indices use the point and its two neighbours. An end index instead uses the end
         * segment with its midpoint as the third point, e.g. (0,0),(2,4) adds (1,2).
         */
        fun getQuadratic(values: Array<PointF>, index: Int) : Quadratic {
            if (index <= 0) {
                return Quadratic(values[0], getCenter(values[0], values[1]), values[1])
            }
            if (index >= values.size - 1) {
                return Quadratic(values[values.size - 2], getCenter(values[values.size - 2], values[values.size - 1]), values[values.size - 1])
            }
            return Quadratic(values[index - 1], values[index], values[index + 1])
        }

        /**
         * End points take the chord of their end segment. A local minimum or maximum, including
         * any point with an equal neighbour, gets a flat line at its own y. Any other point
         * averages the two adjacent chord slopes: (0,0),(1,1),(2,3) at index 1 gives 0.5 × 1 + 0.5
         * × 2 = 1.5.
         */
        @JvmStatic
        fun getTangent(values: Array<PointF>, index:Int):Tangent {
            if (index == 0) {
                return makeTangent(values[0], values[1])
            }
            if (index == values.size - 1) {
                return makeTangent(values[values.size - 2], values[values.size - 1])
            }

            if(values[index - 1].y >= values[index].y && values[index + 1].y >= values[index].y) {
                return Tangent(values[index].y, 0f)
            }

            if(values[index - 1].y <= values[index].y && values[index + 1].y <= values[index].y) {
                return Tangent(values[index].y, 0f)
            }

            val slope:Float = 0.5f * (values[index - 1].y - values[index].y) / (values[index - 1].x - values[index].x) +
                0.5f * (values[index + 1].y - values[index].y) / (values[index + 1].x - values[index].x)

            return makeTangent(values[index], slope)
        }

        /**
         * The first Tangent argument is the intercept of the line through a. For example, a =
         * (2,5) with slope 1.5 gives 5 - 3 = 2.
         */
        @JvmStatic
        fun makeTangent(a:PointF, slope:Float) : Tangent {
            return Tangent(a.y - slope * a.x, slope)
        }

        @JvmStatic
        fun makeTangent(a:PointF, b:PointF) : Tangent {
            val slope:Float = (b.y - a.y) / (b.x - a.x)
            return makeTangent(a, slope)
        }
    }
}
