/*
 * A Glide transformation that draws a map-marker bubble: a red disc with a triangular tail
 * pointing down, a white inner disc, and the source image cropped to a circle and centred on it.
 * Every size comes from dp constants, so the requested width and height are ignored. The output is
 * always square, with side size + triangleMargin. getCroppedBitmap scales the image with
 * getResizedBitmap and masks it to a circle, and transform recycles that intermediate before
 * returning the pooled bitmap.
 */
package ru.beltarel.agrohistory.commons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import ru.beltarel.agrohistory.util.U;

public class CircleBubbleTransformation extends BitmapTransformation {

    /**
     * Each dimension is converted from dp once, when the class loads.
     */
    private static final int photoMargin = Math.round(U.dp2px(8));
    private static final int margin = Math.round(U.dp2px(4));
    private static final int triangleMargin = Math.round(U.dp2px(6));
    private static final int size = Math.round(U.dp2px(56));

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int w, int h) {

        final float R = size / 2f;
        // The extra triangleMargin in each dimension gives room for the tail tip below the circle.
        Bitmap cache = pool.get(size + triangleMargin, size + triangleMargin, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(cache);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // draw png bubble mark
        paint.setColor(Color.parseColor("#ea4335"));
        paint.setStrokeWidth(margin);
        canvas.drawARGB(0x00, 0, 0, 0);
        // The paint style is still the default FILL, so this draws a filled red disc inset by
        // margin, not a ring.
        canvas.drawCircle(R, R, (R - margin), paint);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // With size 56 dp the triangle runs from (52, 28) to the tip at (28, 62) and back to (4,
        // 28). Its upper half lies inside the disc, so only the tip shows below it.
        path.moveTo(size - margin, size / 2f);
        path.lineTo(size / 2f, triangleMargin + size);
        path.lineTo(margin, size / 2f);
        path.close();
        canvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        // This disc has the same diameter as the cropped photo, size - 2*photoMargin, e.g. 40 dp,
        // so it backs any transparent parts of the photo.
        canvas.drawCircle(R, R, (R - photoMargin), paint);
        Bitmap croppedBitmap = getCroppedBitmap(bitmap, size - photoMargin*2);
        canvas.drawBitmap(croppedBitmap, R - croppedBitmap.getWidth() /2f, R - croppedBitmap.getHeight() / 2f, paint);
        // The intermediate crop is recycled at once; only cache goes back to Glide.
        croppedBitmap.recycle();
        return cache;
    }

    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    /**
     * Fits the longer side to maxSize and keeps the aspect ratio. For example, 200x100 with
     * maxSize 40 gives 40x20, and a square image gives maxSize on both sides.
     */
    private static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    private static Bitmap getCroppedBitmap(Bitmap bitmap, int size) {
        Bitmap sbmp = getResizedBitmap(bitmap, size);
        Bitmap output = Bitmap.createBitmap(Math.round(size), Math.round(size), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        canvas.drawARGB(0x00, 0xff, 0xff, 0xff);
        canvas.drawCircle((float) size / 2, (float) size / 2, (float) size / 2, paint);
        // SRC_IN keeps photo pixels only where the white circle was drawn, cutting the image to a
        // circle. A 40x20 image is drawn at offset (0, 10) inside a 40 circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        float width = (size - sbmp.getWidth()) / 2f;
        float height = (size - sbmp.getHeight()) / 2f;
        canvas.drawBitmap(sbmp, width, height, paint);

        // createScaledBitmap can return the input itself when no scaling is needed, so only a new
        // copy is recycled here.
        if (sbmp != bitmap) {
            sbmp.recycle();
        }

        return output;
    }
}
