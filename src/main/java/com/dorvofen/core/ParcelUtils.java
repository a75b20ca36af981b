package com.dorvofen.core;

import android.os.Parcel;

import java.util.Map;

/**
 * Utility class with safe Parcel reads/write methods that can handle null values
 */
public class ParcelUtils {

    /**
     * Writes a String to the parcel given it's not null
     * 
     * @param out Parcel
     * @param value String
     */
    public static void writeString(Parcel out, String value) {
        // Layout is a byte flag (1 present, 0 null), then the string only when present.
        assert out != null;

        boolean hasValue = value != null;
        out.writeByte((byte) (hasValue ? 1 : 0));
        if (hasValue) {
            out.writeString(value);
        }
    }

    /**
     * Reads a String from the parcel, assuming it was persisted given it was not null
     * 
     * @param in Parcel
     * @return String
     */
    public static String readString(Parcel in) {
        assert in != null;
        // Any flag other than 1 reads as null and consumes no string.
        boolean hasValue = in.readByte() == 1;
        String value = null;
        if (hasValue) {
            value = in.readString();
        }
        return value;
    }

    /**
     * Writes a Map<String,String> to the parcel
     * 
     * @param out Parcel
     * @param map Map<String,String>
     */
    public static void writeMap(Parcel out, Map<String, String> map) {
        // Layout is an int count, then count pairs of plain key string and null-flagged value. For
        // example, {"a": null} writes 1, "a", 0.
        assert out != null;

        if (map == null) {
            // A null map and an empty map produce the same bytes, so both read back as no entries.
            out.writeInt(0);
        } else {
            out.writeInt(map.size());
            for (String key : map.keySet()) {
                assert key != null;
                String val = map.get(key);
                out.writeString(key);
                writeString(out, val);
            }
        }
    }

    /**
     * Reads a Map<String,String> from the parcel
     * 
     * @param in Parcel
     * @param map Map<String,String>
     */
    public static void readMap(Parcel in, Map<String, String> map) {
        assert in != null;
        assert map != null;

        int sz = in.readInt();
        if (sz != 0) {
            for (int i = 0; i < sz; i++) {
                String key = in.readString();
                String value = readString(in);
                map.put(key, value);
            }
        }
    }
}
