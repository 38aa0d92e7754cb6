package ru.beltarel.agrohistory.util;

import com.google.android.gms.maps.model.LatLng;

/**
 * A corner point of MyRectD in SurroundingPolygonsBuilder's shifted coordinates: x is longitude
 * + 180, y is latitude + 90. Equal coordinates make equal points, so a corner reached twice is
 * kept once in the polygon's set.
 */
class MyPointD {
    final double x;
    final double y;

    MyPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    LatLng toLatLng() {
        return new LatLng(y - 90, x - 180);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyPointD)) return false;
        MyPointD p = (MyPointD) o;
        return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(x) + Double.hashCode(y);
    }
}
