/*
 * Rebuilds a Feature from a parcel written as tagged fields. It reads a header for each field and
 * dispatches on field id: 1 is the name, 2 the int, 3 the long. Parsing continues until the
 * object's end position, then checks that it stopped exactly there.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;

import parcel.ParcelReader;

public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String name = null;
        // Defaults used when a field is absent: a null name, an int of 0 and a long of -1.
        long longValue = -1;
        int intValue = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    name = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    intValue = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    longValue = ParcelReader.readLong(parcel, header);
                    break;
                default:
                    // Unknown field ids have their payload skipped, so later reads stay aligned.
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // Fails if reading stopped short of or past the recorded end.
        ParcelReader.ensureAtEnd(parcel, end);
        return new Feature(name, intValue, longValue);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Feature[i];
    }
}
