// Stands in for the Rong IM SDK (io.rong.common.ParcelUtils), which no registry serves.
package io.rong.common;

import android.os.Parcel;

/**
 * Writes a nullable string as a presence flag followed by the value, and reads it back the same
 * way.
 */
public class ParcelUtils {

    public static void writeToParcel(Parcel out, String value) {
        if (value != null) {
            out.writeInt(1);
            out.writeString(value);
        } else {
            out.writeInt(0);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }
}
