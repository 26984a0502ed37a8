/*
 * Parcelable creator that rebuilds a zzfc from a field-tagged parcel. It reads headers until the
 * end offset returned by validateHeader and takes field 1 and field 2 as ints and field 3 as a
 * string. The three values are passed to the zzfc constructor.
 */
package ads.preload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzfc;

import f2.ParcelReader;

public final class AdParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned offset bounds the loop, so reading stops at this object's data even if the
        // parcel holds more.
        int end = ParcelReader.validateHeader(parcel);
        // Fields missing from the parcel keep these defaults: 0 for both ints and null for the
        // string.
        int first = 0;
        String str = null;
        int second = 0;
        // Fields 1 and 2 are ints, field 3 is a string; unknown fields are skipped.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        str = ParcelReader.readString(parcel, header);
                    }
                } else {
                    second = ParcelReader.readInt(parcel, header);
                }
            } else {
                first = ParcelReader.readInt(parcel, header);
            }
        }
        // Called with the same end offset once every field has been read or skipped.
        ParcelReader.ensureAtEnd(parcel, end);
        // Argument order follows field IDs: field 1, field 2, then the field-3 string.
        return new zzfc(first, second, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzfc[size];
    }
}
