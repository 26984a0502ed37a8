/*
 * Rebuilds a zza from a safe-parcel encoding by reading field headers until the end offset given
 * by validateObjectHeader. Field 1 becomes the first constructor argument and field 2 the second,
 * both strings; unknown ids are skipped, absent ones stay null, and a repeated id keeps its last
 * value. ensureAtEnd checks the final position before construction.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zza;

import safeparcel.ParcelReader;

public final class StringPairCreator implements Parcelable.Creator<zza> {
    @Override
    public final zza createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String locale = null;
        String language = null;

        // field 1 and field 2 are strings; any other field is skipped
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    ParcelReader.skipUnknownField(parcel, header);
                } else {
                    language = ParcelReader.createString(parcel, header);
                }
            } else {
                locale = ParcelReader.createString(parcel, header);
            }
        }

        ParcelReader.ensureAtEnd(parcel, end);
        return new zza(locale, language);
    }

    @Override
    public final zza[] newArray(int size) {
        return new zza[size];
    }
}
