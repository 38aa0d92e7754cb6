/*
 * Holds a crop field id and its outline as a GeoCoord array, built either from a JSON object's
 * "AhoPoints" array or from a cursor row (column 0 is the id, column 1 is the points as JSON
 * text). Static helpers convert between JSON arrays of {lat,lng} objects and GeoCoord arrays, for
 * one shape or a list of shapes. The save helpers write the same keys the load helpers read. The
 * loaders return null for null or empty input or when no valid point exists, so aho_points may be
 * null.
 */
package ru.beltarel.agrohistory.obj;

import android.database.Cursor;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aho extends ABase {
    public final String cropfield_id;
    public final GeoCoord[] aho_points;

    /**
     * The field id comes from the caller, not from jobject. A missing or non-array "AhoPoints"
     * makes optJSONArray return null, so aho_points becomes null.
     */
    public Aho(String cropfieldid, JSONObject jobject) throws JSONException {
        this.cropfield_id = cropfieldid;
        aho_points = Aho.loadShapeFromJSONArray(jobject.optJSONArray("AhoPoints"));
    }
    /**
     * Column 1 must hold JSON array text. A null column or malformed JSON is caught and leaves
     * aho_points null.
     */
    public Aho(Cursor cursor) throws SQLException {
        this.cropfield_id = readGUID(cursor,0);
        GeoCoord[] temp_aho_points = null;
        try {
            temp_aho_points = Aho.loadShapeFromJSONArray(new JSONArray(cursor.getString(1)));
        } catch (Exception e){}
        aho_points = temp_aho_points;
    }


    /**
     * Returns null for null or empty input. Elements that are not arrays are skipped, but an inner
     * array without valid points is still added, as a null entry. Example: [[{"lat":1,"lng":2}],
     * 5, []] gives a list of two entries: a one-point array, then null.
     */
    public static ArrayList<GeoCoord[]> loadShapesFromJSONArray(JSONArray jarray) throws JSONException {
        ArrayList<GeoCoord[]> shapes = null;

        if (jarray == null) return null;
        if (jarray.length() == 0) return null;

        shapes = new ArrayList<>();
        for (int i = 0; i < jarray.length(); i++) {
            JSONArray jshape = jarray.optJSONArray(i);
            if (jshape != null) {
                GeoCoord[] shape = Aho.loadShapeFromJSONArray(jshape);
                shapes.add(shape);
            }
        }
        return shapes;
    }
    /**
     * A point needs both "lat" and "lng" as numbers, otherwise optDouble yields NaN and the point
     * is dropped. Example: [{"lat":53.9,"lng":27.5},{"lat":54}] keeps one GeoCoord. If nothing is
     * valid the result is null, not an empty array.
     */
    public static GeoCoord[] loadShapeFromJSONArray(JSONArray jarray) throws JSONException {
        GeoCoord[] shape = null;
        if (jarray == null) return null;
        if (jarray.length() <= 0) return null;

        ArrayList<GeoCoord> list = new ArrayList<>();

        for (int i = 0; i < jarray.length(); i++) {
            JSONObject jobject = jarray.optJSONObject(i);
            if (jobject != null) {
                double x, y;
                x = jobject.optDouble("lat", Double.NaN);
                y = jobject.optDouble("lng", Double.NaN);
                if ( !Double.isNaN(x) && !Double.isNaN(y) ) {
                    list.add(new GeoCoord(x,y));
                }
            }
        }
        if (!list.isEmpty()) {
            shape = list.toArray(new GeoCoord[list.size()]);
        }
        return shape;
    }
    /**
     * Never returns null. Null or empty input gives an empty array, and a null shape inside the
     * list becomes an empty inner array.
     */
    public static JSONArray saveShapesToJSONArray(ArrayList<GeoCoord[]> shapes) throws JSONException {
        JSONArray jarray = new JSONArray();

        if (shapes == null) return jarray;
        if (shapes.size() <= 0) return jarray;

        for (GeoCoord[] shape : shapes) {
            jarray.put(Aho.saveShapeToJSONArray(shape));
        }

        return jarray;
    }
    /**
     * Writes latitude under "lat" and longitude under "lng", the keys loadShapeFromJSONArray
     * reads. Null or empty input gives [].
     */
    public static JSONArray saveShapeToJSONArray(GeoCoord[] shape) throws JSONException {
        JSONArray jarray = new JSONArray();

        if (shape == null) return jarray;
        if (shape.length <= 0) return jarray;

        for (GeoCoord p : shape) {
            JSONObject jpoint = new JSONObject();
            jpoint.put("lat", p.latitude);
            jpoint.put("lng", p.longitude);
            jarray.put(jpoint);
        }

        return jarray;
    }

    @Override
    public String toString() {
        int aho_size = 0;
        if (this.aho_points != null) aho_size = this.aho_points.length;
        return this.cropfield_id + ", aho_points.size=" + aho_size;
    }
    public String get_cropfield_id() {
        return this.cropfield_id;
    }

}
