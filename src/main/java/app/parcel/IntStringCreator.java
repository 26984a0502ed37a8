/*
 * Rebuilds a zzc from a safe-parcel encoding. validateObjectHeader yields the offset where the
 * object ends, and each field header is then read and dispatched by field id until that offset.
 * Field 1 fills the string and field 2 the int; a field missing from the parcel leaves null or 0,
 * and a repeated id keeps its last value. ensureAtEnd then checks the position before
 * construction.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zzc;

import safeparcel.ParcelReader;

public final class IntStringCreator implements Parcelable.Creator<zzc> {
    @Override
    public final zzc createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String packageName = null;
        int packageVersion = 0;

        // field 1 is a string, field 2 an int; any other field is skipped
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    ParcelReader.skipUnknownField(parcel, header);
                } else {
                    packageVersion = ParcelReader.readInt(parcel, header);
                }
            } else {
                packageName = ParcelReader.createString(parcel, header);
            }
        }

        ParcelReader.ensureAtEnd(parcel, end);
        return new zzc(packageName, packageVersion);
    }

    @Override
    public final zzc[] newArray(int size) {
        return new zzc[size];
    }
}
