/*
 * Legend entry pairing a value text with a color, filled either from a JSON array of objects or
 * from a database row.
 */
package ru.beltarel.agrohistory.obj;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLegendUnit extends ABase {
    public String id;
    public String Value;
    public String Color;

    /**
     * Used by the JSON loader, which sets the fields after construction.
     */
    public MapLegendUnit() {
    }

    /**
     * Returns null for null or empty input and skips non-object elements. Each entry gets a fresh
     * random UUID as id, so loading the same JSON twice gives different ids. A missing Value or
     * Color stays null because optString is given null as the fallback.
     */
    public static ArrayList<MapLegendUnit> loadMapLegendUnitsFromJSONArray(JSONArray jlegend) throws JSONException {
        ArrayList<MapLegendUnit> list = null;

        if (jlegend == null) return null;
        if (jlegend.length() == 0) return null;

        list = new ArrayList<>();
        for (int i = 0; i < jlegend.length(); i++) {
            JSONObject legend_unit = jlegend.optJSONObject(i);
            if (legend_unit != null) {
                MapLegendUnit mu = new MapLegendUnit();
                mu.id = UUID.randomUUID().toString();
                mu.Value = legend_unit.optString("Value",null);
                mu.Color = legend_unit.optString("Color",null);
                list.add(mu);
            }
        }
        return list;
    }

    /**
     * Column order is id, then Color, then Value, which differs from the field declaration order.
     */
    public MapLegendUnit(Cursor cursor) throws SQLException {
        id = readGUID(cursor, 0);
        Color = cursor.getString(1);
        Value = cursor.getString(2);
    }

}
