/*
 * Keeps the current field, style type and date for a geotiff map overlay, and reloads the overlay
 * bitmap whenever one of them changes. A load looks up the geotiff record by field, type and date,
 * then its file info, then decodes the file bytes. setFieldId also reloads the style types stored
 * for the field and picks the first one. Each load redraws a legend into the ImageView given to
 * setView, so setView must be called before any load finds a geotiff.
 */
package ru.beltarel.agrohistory.frg.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.List;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.db.AppDb;
import ru.beltarel.agrohistory.obj.FileInfo;
import ru.beltarel.agrohistory.obj.Geotiff;
import ru.beltarel.agrohistory.obj.MapLegendUnit;
import ru.beltarel.agrohistory.util.Alerts;
import ru.beltarel.agrohistory.util.ImageUtil;

public class GeotiffActivity {
    private View v;
    private ImageView ImageViewLegend;
    private int styletype;
    private CalendarDay date;
    private String field_id;
    private Bitmap bitmap;

    /**
     * Local id of a geotiff whose file info was missing; empty means none. refreshBitmap returns
     * early while it is non-empty, so every setter clears it before reloading.
     */
    private String badGeotiffId;

    private ArrayList<String> dates = new ArrayList<>();
    private ArrayList<String> styletypes = new ArrayList<>();
    /**
     * refreshBitmap replaces this with an empty list just before DrawLegend, which then clears the
     * legend image.
     */
    private ArrayList<MapLegendUnit> legends = new ArrayList<>();

    /**
     * Set when a load fails and read back through getError.
     */
    private boolean isErrorBitmap;

    public void setView(View view) {
        ImageViewLegend = (ImageView) view;
    }

    public void setFieldId(String field_id) {
        this.field_id = field_id;
        badGeotiffId = "";
        refreshStyleTypes();
        // If the field has no stored types, the previous styletype is kept.
        if (!styletypes.isEmpty()) {
            this.styletype = Geotiff.Companion.geotiffTypeByName(styletypes.get(0));
        }
        refreshBitmap(this.date);
    }

    public void setStyleType(int type) {
        if (this.styletype != type) {
            this.styletype = type;
            badGeotiffId = "";
            refreshBitmap(this.date);
        }
    }

    public void setDate(CalendarDay date) {
        // This is a reference comparison, so an equal date in a new CalendarDay object still
        // triggers a reload.
        if (this.date != date) {
            this.date = date;
            badGeotiffId = "";
            refreshBitmap(date);
        }
    }

    public boolean getError() {
        if (isErrorBitmap) {
            Log.i("GeotiffActivity", "Error getting Bitmap");
        }
        return isErrorBitmap;
    }

    private void refreshStyleTypes() {
        styletypes = new ArrayList<>();
        List<Integer> types = AppDb.getInstance().DAO().loadGeotiffTypesForField(this.field_id);
        for (int type : types) {
            styletypes.add(Geotiff.Companion.geotiffNameByType(type));
        }
    }

    private void refreshBitmap(CalendarDay date) {
        bitmap = null;
        // bitmap is cleared first, so getBitmap returns null whenever no date is set or the load
        // is skipped.
        if (date == null || badGeotiffId.length() != 0) {
            return;
        }
        isErrorBitmap = false;
        try {
            // The type is passed as its decimal string and the date as the string form of
            // CalendarDay's date.
            Geotiff gt = AppDb.getInstance().DAO().loadSingleGeotiffByDate(field_id, String.valueOf(styletype), date.getDate().toString());
            if (gt != null) {
                FileInfo fileInfo = AppDb.getInstance().DAO().loadFileInfo(gt.localId);
                if (fileInfo != null) {
                    byte[] bytes = ImageUtil.loadFile(fileInfo.localPath);
                    // decodeByteArray returns null for bytes it cannot decode. The getWidth call
                    // then throws, and the catch below sets the error flag.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Log.i("GeotiffActivity", "Loaded bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                    badGeotiffId = "";
                } else {
                    // A record with no file info is remembered by id and reported to the user in
                    // an alert.
                    isErrorBitmap = true;
                    badGeotiffId = gt.localId;
                    String errMsg = AgrohistoryApp.getStringRes(R.string.geotiff_not_found, badGeotiffId);
                    bitmap = null;
                    Alerts.showMessage(AgrohistoryApp.getStringRes(R.string.geotiff_error), errMsg, AgrohistoryApp.getMainActivity(), null);
                }
                legends = new ArrayList<>();
                DrawLegend();
            }
        } catch (Exception ex) {
            // Any failure in the database lookups, the file read or the decode ends here.
            ex.printStackTrace();
            isErrorBitmap = true;
        }
    }

    public void ClearLegend() {
        ImageViewLegend.setImageBitmap(null);
    }

    private void DrawLegend() {
        if (legends.size() == 0) {
            ClearLegend();
            return;
        }
        float scale = 1.5f;
        // Width is 40 × 1.5 + 10 = 70 px, and height is 20 px per entry plus 10. For example, 3
        // entries give a 70 × 70 bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) (40 * scale + 10), legends.size() * 20 + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(10);
        textPaint.setColor(Color.BLACK);

        Paint whiteBackground = new Paint();
        whiteBackground.setColor(Color.WHITE);
        whiteBackground.setShadowLayer(5.0f, 10.0f, 10.0f, Color.GRAY);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), whiteBackground);

        // Rows start 5 px down and are 20 px tall. Each row has a swatch from x = 5 to 40 and text
        // at x = 45 with its baseline 12 px below the row top.
        int yMargin = 5;
        for (MapLegendUnit i : legends) {
            Paint test = new Paint();
            int color;
            try {
                color = Color.parseColor(i.Color);
            } catch (Exception ex) {
                ex.printStackTrace();
                color = Color.BLUE;
            }
            test.setColor(color);
            canvas.drawRect(5, yMargin, 40, yMargin + 20, test);
            canvas.drawText(i.Value, 45, yMargin + 12, textPaint);
            yMargin += 20;
        }
        ImageViewLegend.setImageBitmap(bitmap);
    }

    /**
     * Null when no date is set, no geotiff matches, or the last load failed.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public ArrayList<String> getDates() {
        return dates;
    }

    public ArrayList<String> getStyleTypes() {
        return styletypes;
    }
}
