// Stand-in for com.github.nyukhalov.polylabel (not served by the registry), written from the app's one call:
// Polylabel.polylabel(Polygon, precision) -> Point, the pole of inaccessibility (the point inside the polygon
// farthest from its edges, holes included), found by quadtree cell search to the precision asked (in the
// polygon's coordinate units).
package com.github.nyukhalov.polylabel;

import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.geojson.Polygon;
import com.mapbox.services.commons.models.Position;

import java.util.List;
import java.util.PriorityQueue;

public final class Polylabel {
    private Polylabel() {
    }

    private static final class Cell {
        final double x, y, h, d, max;

        Cell(double x, double y, double h, List<List<Position>> polygon) {
            this.x = x;
            this.y = y;
            this.h = h;
            this.d = pointToPolygonDist(x, y, polygon);
            this.max = d + h * Math.sqrt(2);
        }
    }

    public static Point polylabel(Polygon polygon, double precision) {
        List<List<Position>> rings = polygon.getCoordinates();
        List<Position> outer = rings.get(0);
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Position p : outer) {
            minX = Math.min(minX, p.getLongitude());
            minY = Math.min(minY, p.getLatitude());
            maxX = Math.max(maxX, p.getLongitude());
            maxY = Math.max(maxY, p.getLatitude());
        }
        double width = maxX - minX, height = maxY - minY;
        double cellSize = Math.min(width, height);
        if (cellSize == 0) return Point.fromCoordinates(Position.fromCoordinates(minX, minY));
        double h = cellSize / 2;

        PriorityQueue<Cell> queue = new PriorityQueue<>((a, b) -> Double.compare(b.max, a.max));
        for (double x = minX; x < maxX; x += cellSize)
            for (double y = minY; y < maxY; y += cellSize)
                queue.add(new Cell(x + h, y + h, h, rings));

        Cell best = centroidCell(rings);
        Cell bboxCell = new Cell(minX + width / 2, minY + height / 2, 0, rings);
        if (bboxCell.d > best.d) best = bboxCell;

        while (!queue.isEmpty()) {
            Cell cell = queue.poll();
            if (cell.d > best.d) best = cell;
            if (cell.max - best.d <= precision) continue;
            h = cell.h / 2;
            queue.add(new Cell(cell.x - h, cell.y - h, h, rings));
            queue.add(new Cell(cell.x + h, cell.y - h, h, rings));
            queue.add(new Cell(cell.x - h, cell.y + h, h, rings));
            queue.add(new Cell(cell.x + h, cell.y + h, h, rings));
        }
        return Point.fromCoordinates(Position.fromCoordinates(best.x, best.y));
    }

    // Signed distance from the point to the polygon outline: negative outside.
    private static double pointToPolygonDist(double x, double y, List<List<Position>> rings) {
        boolean inside = false;
        double minDistSq = Double.MAX_VALUE;
        for (List<Position> ring : rings) {
            for (int i = 0, len = ring.size(), j = len - 1; i < len; j = i++) {
                Position a = ring.get(i), b = ring.get(j);
                double ax = a.getLongitude(), ay = a.getLatitude(), bx = b.getLongitude(), by = b.getLatitude();
                if ((ay > y) != (by > y) && (x < (bx - ax) * (y - ay) / (by - ay) + ax)) inside = !inside;
                minDistSq = Math.min(minDistSq, segDistSq(x, y, ax, ay, bx, by));
            }
        }
        return (inside ? 1 : -1) * Math.sqrt(minDistSq);
    }

    private static Cell centroidCell(List<List<Position>> rings) {
        List<Position> ring = rings.get(0);
        double area = 0, x = 0, y = 0;
        for (int i = 0, len = ring.size(), j = len - 1; i < len; j = i++) {
            Position a = ring.get(i), b = ring.get(j);
            double f = a.getLongitude() * b.getLatitude() - b.getLongitude() * a.getLatitude();
            x += (a.getLongitude() + b.getLongitude()) * f;
            y += (a.getLatitude() + b.getLatitude()) * f;
            area += f * 3;
        }
        if (area == 0) return new Cell(ring.get(0).getLongitude(), ring.get(0).getLatitude(), 0, rings);
        return new Cell(x / area, y / area, 0, rings);
    }

    private static double segDistSq(double px, double py, double ax, double ay, double bx, double by) {
        double x = ax, y = ay, dx = bx - x, dy = by - y;
        if (dx != 0 || dy != 0) {
            double t = ((px - x) * dx + (py - y) * dy) / (dx * dx + dy * dy);
            if (t > 1) {
                x = bx;
                y = by;
            } else if (t > 0) {
                x += dx * t;
                y += dy * t;
            }
        }
        dx = px - x;
        dy = py - y;
        return dx * dx + dy * dy;
    }
}
