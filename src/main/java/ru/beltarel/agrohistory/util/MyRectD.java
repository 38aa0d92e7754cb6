/*
 * Axis-aligned rectangle in doubles that precomputes its four corner points and can carry an
 * enlarged copy. The six-argument constructor widens left and right by ext_hor, raises top and
 * lowers bottom by ext_vert. That enlarges the box only when top holds the larger value.
 */
package ru.beltarel.agrohistory.util;

class MyRectD {
    double left;
    double top;
    double right;
    double bottom;

    MyPointD leftTop;
    MyPointD rightTop;
    MyPointD leftBottom;
    MyPointD rightBottom;

    /**
     * Null unless the six-argument constructor was used; the extended copy itself has no ext.
     */
    MyRectD ext;

    MyRectD(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        this.leftTop = new MyPointD(left, top);
        this.rightTop = new MyPointD(right, top);
        this.leftBottom = new MyPointD(left, bottom);
        this.rightBottom = new MyPointD(right, bottom);
    }

    MyRectD(double left, double top, double right, double bottom, double ext_hor, double ext_vert) {
        this(left, top, right, bottom);

        this.ext = new MyRectD(left - ext_hor, top + ext_vert,
                right + ext_hor, bottom - ext_vert);
    }

    MyPointD center() {
        return new MyPointD((left + right) / 2, (top + bottom) / 2);
    }
}
