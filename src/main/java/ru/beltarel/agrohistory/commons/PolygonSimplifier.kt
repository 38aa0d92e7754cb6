/*
 * Reduces a polyline of GeoCoord points. simplify squares the tolerance and, unless highestQuality
 * is set, first drops points too close to the last kept one. It then runs a recursive
 * Douglas-Peucker pass that keeps both endpoints and each point whose distanceToSegment value
 * exceeds the squared tolerance.
 */
package ru.beltarel.agrohistory.commons

import ru.beltarel.agrohistory.obj.GeoCoord

class PolygonSimplifier {
    companion object {
        fun simplify(points: Array<GeoCoord>, tolerance: Double?, highestQuality: Boolean = false): Array<GeoCoord> {
            if(points.size <= 1) return points
            // A null tolerance gives 1.0; otherwise the value is squared, so 0.5 becomes 0.25
            // before it is compared with distanceFrom and distanceToSegment results.
            var mTolerance = if (tolerance != null) { tolerance * tolerance } else 1.0
            val pointsTmp = if (highestQuality) points else simplifyRadialDistance(points, mTolerance)
            return simplifyDouglasPeucker(pointsTmp, mTolerance)
        }

        private fun simplifyRadialDistance(points: Array<GeoCoord>, sqTolerance: Double): Array<GeoCoord> {
            if (points.size <= 2) return points

            var prevPoint = points.first()
            val newPoints = arrayListOf(prevPoint)
            var point = prevPoint

            for (element in points) {
                point = element
                if (point.distanceFrom(prevPoint) > sqTolerance) {
                    newPoints.add(point)
                    prevPoint = point
                }
            }

            // The last input point is appended if the loop did not already keep it, so the end of
            // the polyline is preserved.
            if (!prevPoint.equalsTo(point)) newPoints.add(point)

            return newPoints.toTypedArray()
        }

        private fun simplifyDPStep(points: Array<GeoCoord>, first: Int, last: Int, sqTolerance: Double, simplified: ArrayList<GeoCoord>) {
            if(last <= first) return
            // Starting at the tolerance means index changes only when some point exceeds it; if
            // none does, no interior point between first and last is kept.
            var maxSqDist = sqTolerance
            var index = 0

            for (i in (first + 1) until last) {
                val sqDist = points[i].distanceToSegment(points[first], points[last])
                if (sqDist > maxSqDist) {
                    index = i
                    maxSqDist = sqDist
                }
            }

            if (maxSqDist > sqTolerance) {
                // Recursing left, then adding the split point, then recursing right keeps
                // simplified in input order; ranges with no interior point are skipped.
                if (index - first > 1) simplifyDPStep(points, first, index, sqTolerance, simplified)
                simplified.add(points[index])
                if (last - index > 1) simplifyDPStep(points, index, last, sqTolerance, simplified)
            }
        }

        // simplification using Ramer-Douglas-Peucker algorithm
        private fun simplifyDouglasPeucker(points: Array<GeoCoord>, sqTolerance: Double): Array<GeoCoord> {
            // Inputs of zero or one point would give an empty array here, but simplify returns
            // them unchanged before reaching this.
            if(points.size <= 1) return arrayOf()
            val last = points.size - 1

            val simplified = arrayListOf(points.first())
            simplifyDPStep(points, 0, last, sqTolerance, simplified)
            // The first point was added before the recursion and the last after it, so the
            // endpoints always bracket the kept interior points.
            simplified.add(points.last())

            return simplified.toTypedArray()
        }
    }
}
