/*
 * Traces outlines around groups of lat/lng rectangles and returns each outline as a closed,
 * simplified polygon. addRect turns every bounds into a shifted-coordinate rect and files it into
 * four sorted sets, one per walking direction. build repeatedly starts at the leftmost remaining
 * rect and walks the outline clockwise. The four traverse methods hand control to each other
 * through the returned direction and the shared currentRect and nextStartPoint fields until the
 * walk returns to its start. Rects the finished outline covers are then dropped from all four
 * sets, and the walk repeats until none remain.
 */
package ru.beltarel.agrohistory.util;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

public class SurroundingPolygonsBuilder {

    private static final String TAG = "SurroundingPolygons";

    /**
     * Degrees of longitude and latitude that span 1000 m, measured once at the centre of the first
     * rect added; -1 means not yet measured.
     */
    private double distanceH;
    private double distanceV;
    /**
     * Each set orders rects by a single ext edge: Right by ext.left ascending, Up by ext.bottom
     * ascending, Left by ext.right descending, Down by ext.top descending. So higher() steps
     * right, up, left or down, and two rects sharing that edge compare equal, leaving room for
     * only one of them.
     */
    private NavigableSet<MyRectD> cropfieldsRight;
    private NavigableSet<MyRectD> cropfieldsUp;
    private NavigableSet<MyRectD> cropfieldsLeft;
    private NavigableSet<MyRectD> cropfieldsDown;
    private Map<MyRectD, String> cropfieldNameByRect;

    /**
     * Walk state shared by build and the traverse methods: the rect whose edge is being followed,
     * the start rect's leftBottom that ends the walk, the key the next traverse call probes from,
     * and the largest ext.right reached.
     */
    private MyRectD currentRect;
    private MyPointD lastPoint;
    private double nextStartPoint;
    private double rightMostPoint;
    private LinkedHashSet<MyPointD> polygon;

    public SurroundingPolygonsBuilder() {
        distanceH = distanceV = -1;
        cropfieldsRight = new TreeSet<>((a, b) -> ((Double)a.ext.left).compareTo(b.ext.left));
        cropfieldsUp = new TreeSet<>((a, b) -> ((Double)a.ext.bottom).compareTo(b.ext.bottom));
        cropfieldsLeft = new TreeSet<>((a, b) -> ((Double)b.ext.right).compareTo(a.ext.right));
        cropfieldsDown = new TreeSet<>((a, b) -> ((Double)b.ext.top).compareTo(a.ext.top));
        cropfieldNameByRect = new HashMap<>();
    }

    // lat/lng
    public void addRect(LatLngBounds rect) {
        if (rect != null) {
            // At latitude 60, 1000 m east is about 0.018 degrees of longitude and 1000 m north
            // about 0.009 degrees of latitude.
            if (distanceH == -1 || distanceV == -1) {
                final LatLng center = rect.getCenter();
                final LatLng rhs = SphericalUtil.computeOffset(center, 1000, 90);
                final LatLng top = SphericalUtil.computeOffset(center, 1000, 0);
                distanceH = rhs.longitude + 180 - (center.longitude + 180);
                distanceV = top.latitude + 90 - (center.latitude + 90);
            }

            // Adding 180 and 90 keeps every coordinate non-negative; y grows northward, so top is
            // the north edge and top is greater than bottom.
            MyRectD rectNew = new MyRectD(
                    rect.southwest.longitude + 180,
                    rect.northeast.latitude + 90,
                    rect.northeast.longitude + 180,
                    rect.southwest.latitude + 90,
                    distanceH, distanceV
            );
            // shrink duplicates slightly so that each rect gets its own place in the sorted sets
            while (cropfieldsRight.contains(rectNew) || cropfieldsLeft.contains(rectNew) || cropfieldsUp.contains(rectNew) || cropfieldsDown.contains(rectNew)){
                // Each pass shrinks all four edges by this amount, until no set already holds a
                // rect that compares equal to the new one.
                double xdelta = 0.0000000000001;
                rectNew = new MyRectD(
                        rectNew.left + xdelta,
                        rectNew.top - xdelta,
                        rectNew.right - xdelta,
                        rectNew.bottom + xdelta,
                        distanceH, distanceV
                );
            }
            cropfieldsRight.add(rectNew);
            cropfieldsLeft.add(rectNew);
            cropfieldsUp.add(rectNew);
            cropfieldsDown.add(rectNew);
        }
    }

    /**
     * Returns one simplified, closed lat/lng ring for each separate outline found; the sets are
     * emptied as a side effect.
     */
    public LinkedList<List<LatLng>> build(){
        LinkedList<List<LatLng>> result = new LinkedList<>();

        polygon = new LinkedHashSet<>();
        while (!cropfieldsRight.isEmpty()) {
            Log.i(TAG, "Creating surrounding polygon...");
            polygon.clear();
            // Starts from the smallest ext.left, so the first vertex is that rect's leftTop and
            // the walk goes clockwise.
            currentRect = cropfieldsRight.first();
            lastPoint = currentRect.leftBottom;
            polygon.add(currentRect.leftTop);
            rightMostPoint = 0;

            int counter = 1;
            TraversalDirection direction = traverseRight(currentRect.ext.leftTop.x);

            while (direction != TraversalDirection.TRAVERSE_NONE) {
                counter++;
                switch (direction) {
                    case TRAVERSE_RIGHT:
                        direction = traverseRight(nextStartPoint);
                        break;
                    case TRAVERSE_DOWN:
                        direction = traverseDown(nextStartPoint);
                        break;
                    case TRAVERSE_LEFT:
                        direction = traverseLeft(nextStartPoint);
                        break;
                    case TRAVERSE_UP:
                        direction = traverseUp(nextStartPoint);
                        break;
                }
            }

            // The LinkedHashSet keeps vertices in walk order, and a vertex equal to one already
            // added is not added again.
            List<LatLng> polygonPoints = new ArrayList<>(polygon.size());
            for(MyPointD p : polygon) {
                polygonPoints.add(p.toLatLng());
            }
            // Repeats the first vertex so the ring is closed for the containment test.
            polygonPoints.add(polygonPoints.get(0));

            Log.i(TAG, "Cleaning up...");
            // The scan is in ext.left order, so it stops at the first rect starting beyond the
            // outline's rightmost point. Matches are removed from all four sets together.
            Iterator<MyRectD> it = cropfieldsRight.iterator();
            while (it.hasNext()) {
                MyRectD rect = it.next();
                if (rect.ext.left > rightMostPoint) {
                    break;
                }
                // Also drops rects with zero width or height.
                if (PolyUtil.containsLocation(rect.center().toLatLng(), polygonPoints, true)
                        || rect.left == rect.right || rect.top == rect.bottom) {
                    it.remove();
                    cropfieldsLeft.remove(rect);
                    cropfieldsDown.remove(rect);
                    cropfieldsUp.remove(rect);
                }
            }

            Log.i(TAG, "Simplifying... Total points " + polygonPoints.size());
            // Douglas-Peucker simplification with a 300 m tolerance.
            List<LatLng> polygonSimplified = PolyUtil.simplify(polygonPoints, 300);

            result.add(polygonSimplified);
            Log.i(TAG, "Surrounding polygon is ready. Total points " + polygonSimplified.size() + ". Total traversals " + counter);
        }
        Log.i(TAG, "Total surrounding polygons " + result.size());

        return result;
    }

    /**
     * Walks right along the current top edge. It takes the first rect, in ext.left order and not
     * starting past the current ext.right, whose ext span crosses the current ext.top, and turns
     * up onto it. If there is none, it turns down at the current rightTop.
     */
    private TraversalDirection traverseRight(double x) {
        // The probe has every coordinate at x and zero distances, so higher() yields the first
        // rect keyed past x.
        MyRectD cur = cropfieldsRight.higher(new MyRectD(x, x, x, x, 0, 0));
        while (cur != null && cur.ext.left <= currentRect.ext.right) {
            if (cur.ext.bottom <= currentRect.ext.top && cur.ext.top >= currentRect.ext.top) {
                // If the raw rects leave a vertical gap, the outline adds a corner of the current
                // rect and then the new rect's leftBottom; otherwise the new left edge cuts the
                // current top at one point.
                if (currentRect.top < cur.bottom) {
                    if (currentRect.right < cur.left) {
                        polygon.add(currentRect.rightTop);
                    } else {
                        polygon.add(currentRect.leftTop);
                    }
                    polygon.add(cur.leftBottom);
                } else {
                    polygon.add(new MyPointD(cur.left, currentRect.top));
                }
                nextStartPoint = currentRect.ext.top;
                currentRect = cur;
                return TraversalDirection.TRAVERSE_UP;
            }
            cur = cropfieldsRight.higher(cur);
        }
        if (currentRect.ext.right > rightMostPoint) {
            rightMostPoint = currentRect.ext.right;
        }
        polygon.add(currentRect.rightTop);
        nextStartPoint = currentRect.ext.top;
        return TraversalDirection.TRAVERSE_DOWN;
    }

    /**
     * Walks down the current right edge, turning right onto the first rect, by descending ext.top,
     * whose ext span crosses the current ext.right; otherwise it turns left at rightBottom.
     */
    private TraversalDirection traverseDown(double x) {
        MyRectD cur = cropfieldsDown.higher(new MyRectD(x, x, x, x, 0, 0));
        while (cur != null && cur.ext.top >= currentRect.ext.bottom) {
            if (cur.ext.left <= currentRect.ext.right && cur.ext.right >= currentRect.ext.right) {
                if (currentRect.right < cur.left) {
                    if (currentRect.bottom > cur.top) {
                        polygon.add(currentRect.rightBottom);
                    } else {
                        polygon.add(currentRect.rightTop);
                    }
                    polygon.add(cur.leftTop);
                } else {
                    polygon.add(new MyPointD(currentRect.right, cur.top));
                }
                nextStartPoint = currentRect.ext.right;
                currentRect = cur;
                return TraversalDirection.TRAVERSE_RIGHT;
            }
            cur = cropfieldsDown.higher(cur);
        }
        polygon.add(currentRect.rightBottom);
        nextStartPoint = currentRect.ext.right;
        return TraversalDirection.TRAVERSE_LEFT;
    }

    /**
     * Walks up the current left edge, turning left onto a rect whose ext span crosses the current
     * ext.left; otherwise it turns right at leftTop.
     */
    private TraversalDirection traverseUp(double x) {
        MyRectD cur = cropfieldsUp.higher(new MyRectD(x, x, x, x, 0, 0));
        while (cur != null && cur.ext.bottom <= currentRect.ext.top) {
            if (cur.ext.left <= currentRect.ext.left && cur.ext.right >= currentRect.ext.left) {
                if (currentRect.left > cur.right) {
                    if (currentRect.top < cur.bottom) {
                        polygon.add(currentRect.leftTop);
                    } else {
                        polygon.add(currentRect.leftBottom);
                    }
                    polygon.add(cur.rightBottom);
                } else {
                    polygon.add(new MyPointD(currentRect.left, cur.bottom));
                }
                nextStartPoint = currentRect.ext.left;
                currentRect = cur;
                return TraversalDirection.TRAVERSE_LEFT;
            }
            cur = cropfieldsUp.higher(cur);
        }
        polygon.add(currentRect.leftTop);
        nextStartPoint = currentRect.ext.left;
        return TraversalDirection.TRAVERSE_RIGHT;
    }

    /**
     * Walks left along the current bottom edge, turning down onto a rect whose ext span crosses
     * the current ext.bottom.
     */
    private TraversalDirection traverseLeft(double x) {
        MyRectD cur = cropfieldsLeft.higher(new MyRectD(x, x, x, x, 0, 0));
        while (cur != null && cur.ext.right >= currentRect.ext.left) {
            if (cur.ext.bottom <= currentRect.ext.bottom && cur.ext.top >= currentRect.ext.bottom) {
                if (currentRect.bottom > cur.top) {
                    if (currentRect.left > cur.right) {
                        polygon.add(currentRect.leftBottom);
                    } else {
                        polygon.add(currentRect.rightBottom);
                    }
                    polygon.add(cur.rightTop);
                } else {
                    polygon.add(new MyPointD(cur.right, currentRect.bottom));
                }
                nextStartPoint = currentRect.ext.bottom;
                currentRect = cur;
                return TraversalDirection.TRAVERSE_DOWN;
            }
            cur = cropfieldsLeft.higher(cur);
        }

        polygon.add(currentRect.leftBottom);
        // Arriving back at the start rect's leftBottom closes the outline and stops build's inner
        // loop.
        if (currentRect.leftBottom.equals(lastPoint)) {
            return TraversalDirection.TRAVERSE_NONE;
        } else {
            nextStartPoint = currentRect.ext.bottom;
            return TraversalDirection.TRAVERSE_UP;
        }
    }

    enum  TraversalDirection {
        TRAVERSE_NONE, TRAVERSE_RIGHT, TRAVERSE_LEFT, TRAVERSE_UP, TRAVERSE_DOWN
    }

}
