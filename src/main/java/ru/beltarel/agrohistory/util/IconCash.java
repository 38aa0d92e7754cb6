/*
 * LRU cache of marker icon bitmaps keyed by shape guid, held in one lazily created instance.
 * setBitmap applies a cached icon at once, or starts an AsyncTask that builds the icon in the
 * background, stores it, and sets it on the marker on the main thread. setCashSize must run before
 * the first getInstance or clearCache, because the size is read when the LruCache is built.
 */
package ru.beltarel.agrohistory.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.frg.map.DrawableShape;

public class IconCash {
    /**
     * Maximum number of entries, since LruCache counts each entry as 1 by default. LruCache
     * rejects a size of 0 or less, so the default 0 would make construction throw.
     */
    private static int cash_size;
    private static IconCash instance;
    private LruCache<String, Bitmap> lru;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static IconCash getInstance() {
        if (instance == null) {
            instance = new IconCash();
        }
        return instance;
    }
    private IconCash() {
        lru = new LruCache<>(cash_size);
    }
    /**
     * Drops every cached bitmap by replacing the cache, and picks up any size change made through
     * setCashSize.
     */
    public void clearCache() {
        lru = new LruCache<>(cash_size);
    }
    /**
     * The first bitmap stored for a key wins, and later ones are ignored.
     */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (getBitmapFromCache(key) == null) {
            lru.put(key, bitmap);
        }
    }
    public Bitmap getBitmapFromCache(String key){
        return lru.get(key);
    }
    /**
     * The marker becomes visible only once it has an icon. Two calls for the same uncached guid
     * each start a task, and the first bitmap stored is the one kept.
     */
    public void setBitmap(DrawableShape shape, Marker marker) {
        // Если иконка уже есть в кэше, используем её, иначе строим в фоне
        Bitmap bitmap = getBitmapFromCache(shape.getGuid());
        if (bitmap != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            marker.setVisible(true);
        } else {
            new BitmapWorkerTask(marker, shape).execute();
        }
    }
    class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        Marker marker;
        DrawableShape shape;

        public BitmapWorkerTask(Marker marker, DrawableShape shape) {
            this.marker = marker;
            this.shape = shape;
        }
        // Preparation
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected Bitmap doInBackground(Void... v) {
            // Without a main activity the result is null, so onPostExecute leaves the marker
            // unchanged.
            if (AgrohistoryApp.getMainActivity() == null) return null;
            Bitmap bitmap = null;
            bitmap = AgrohistoryApp.getMapManager().getIconFactory().makeIcon(shape.getTitle(), shape.getSubtitle());
            IconCash.this.addBitmapToCache(shape.getGuid(), bitmap);
            return bitmap;
        }
        @Override
        protected void onCancelled() {
            // reset is empty, so cancellation has no further effect.
            reset();
        }

        // Here you are on main thread.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) return;
            try {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                marker.setVisible(true);
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        public void reset() {
        }
    }
    /**
     * Takes effect at the next construction or clearCache, not on an existing cache.
     */
    public static void setCashSize(int cashSize) {
        cash_size = cashSize;
    }

    public LruCache<String, Bitmap> getLru() {
        return lru;
    }
}
