package ads.identifier;

import android.os.Parcel;

/**
 * Boolean values in binder parcels of the advertising-id service: written as an int, 1 for true
 * and 0 for false; any non-zero int reads back as true.
 */
final class ParcelUtils {
    private ParcelUtils() {
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
