/*
 * Parsing helpers that subclasses call to turn JSON fields and database cursor columns into
 * Timestamps and normalized GUID strings. Every helper catches parse failures and returns null
 * instead of throwing, so callers must read null as "absent or unreadable". JSON timestamps are
 * normalized first (the Z, an offset and the T separator are stripped) and then go through the
 * same Timestamp.valueOf parse that the cursor path uses.
 */
package ru.beltarel.agrohistory.obj;

import android.database.Cursor;

import androidx.room.Ignore;

import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

public class ABase {
    public final static String NULL_GUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Sentinel for an unset JSON timestamp. It is compared after every 'Z' is removed, so the form
     * with a trailing Z also maps to null.
     */
    private final static String NULL_TIMESTAMP = "0001-01-01T00:00:00";

    @Ignore
    public String Name;

    /**
     * A missing field makes getString throw JSONException, which is printed and gives null.
     */
    protected static Timestamp readJsonTimestamp(JSONObject jsonObject, String name) {
        Timestamp timestamp = null;
        try {
            timestamp = ABase.readJsonTimestamp(jsonObject.getString(name));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Example: "2021-05-03T10:15:00+03:00" loses the T and is cut at '+', giving "2021-05-03
     * 10:15:00", so the offset is dropped rather than applied. A bare "2021-05-03" gets "
     * 00:00:00" appended. Any text that Timestamp.valueOf rejects returns null.
     */
    public static Timestamp readJsonTimestamp(String value) {
        Timestamp timestamp = null;
        if (value == null) return null;
        try {
            // This removes every 'Z' in the string, not only a trailing one.
            String dts= value.replace("Z","");
            if (dts.equals(NULL_TIMESTAMP)) {
                timestamp = null;
            } else {
                dts = dts.replace('T',' ');
                if (dts.indexOf('+') != -1) dts = dts.substring(0, dts.indexOf('+'));
                if (dts.length() == 10) dts += " 00:00:00";
                timestamp = Timestamp.valueOf(dts);
            }
        } catch (Exception e) {}
        return timestamp;
    }

    protected static Timestamp readTimestamp(Cursor cursor, int index) {
        return ABase.readTimestamp(cursor.getString(index));
    }
    /**
     * Cursor text gets no T, Z or offset handling. It must already be "yyyy-mm-dd hh:mm:ss[.f]" or
     * a 10-character date, or the result is null.
     */
    public static Timestamp readTimestamp(String value) {
        Timestamp timestamp = null;
        if (value == null) return null;
        try {
            if (value.length() == 10) value += " 00:00:00";
            timestamp= Timestamp.valueOf(value);
        } catch (Exception e) {}
        return timestamp;
    }

    /**
     * Returns the value lowercased and trimmed. It returns null when the field is missing, holds
     * JSON null or is empty, or when nullIfZero is set and the value equals NULL_GUID. The
     * sentinel is compared before the trim.
     */
    protected static String readGUID(JSONObject jsonObject, String name, boolean nullIfZero) {
        String value = null;
        try {
            String temp = jsonObject.getString(name);
            if (temp == null || jsonObject.isNull(name)) return value;
            if (temp.isEmpty()) return value;
            if (nullIfZero && temp.equals(NULL_GUID)) return value;
            value = temp.toLowerCase().trim();
        } catch (Exception e) {}
        return value;
    }

    /**
     * With nullIfZero false, the sentinel GUID is returned as a normal value.
     */
    protected static String readGUID(JSONObject jsonObject, String name) {
        return ABase.readGUID(jsonObject, name, false);
    }

    /**
     * Same rules as the JSON variant. A bad column index or type error is caught and yields null.
     */
    protected static String readGUID(Cursor cursor, int index, boolean nullIfZero) {
        String value = null;
        try {
            String temp = cursor.getString(index);
            if (temp == null) return value;
            if (temp.isEmpty()) return value;
            if (nullIfZero && temp.equals(NULL_GUID)) return value;
            value = temp.toLowerCase().trim();
        } catch (Exception e) {}
        return value;
    }

    protected static String readGUID(Cursor cursor, int index) {
        return ABase.readGUID(cursor, index, false);
    }

}
