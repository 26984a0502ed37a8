/*
 * Lets form widgets be written to and rebuilt from an Android Parcel. Both directions wrap the
 * Parcel in a ParcelReader: writing hands it to the widget's write method, and reading hands it to
 * the widget's reader constructor, so those two must keep the same field order.
 */
package com.ml.planik.android.properties;

import android.os.Parcel;
import android.os.Parcelable;

import app.form.Widget;

import java.util.ArrayList;
import java.util.List;

public class PropertyParcel extends Widget implements Parcelable {

    /**
     * Android finds this public static field by name when it rebuilds instances; because the
     * Creator is raw, the overrides return Object and forward to the typed helpers.
     */
    public static final Parcelable.Creator<PropertyParcel> CREATOR = new Parcelable.Creator() {

        public PropertyParcel createPropertyParcel(Parcel parcel) {
            return new PropertyParcel(parcel);
        }

        public PropertyParcel[] createPropertyParcelArray(int size) {
            return new PropertyParcel[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return this.createPropertyParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createPropertyParcelArray(size);
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        this.write(new ParcelReader(parcel));
    }

    protected PropertyParcel(Parcel parcel) {
        super(new ParcelReader(parcel));
    }

    public PropertyParcel(Widget p) {
        // Copies the six widget fields into a new widget that can be parcelled.
        super(p.field, p.title, p.value, p.row, p.column, p.formula);
    }

    // Reuses entries that already are parcels and wraps the others.
    public static ArrayList<PropertyParcel> toParcels(List<? extends Widget> properties) {
        ArrayList<PropertyParcel> rc = new ArrayList<PropertyParcel>(properties.size());

        for(Widget p:properties) {
            // An entry that already is a parcel is added as the same object, so changes to it show
            // in both lists.
            rc.add(p instanceof PropertyParcel ? (PropertyParcel) p : new PropertyParcel(p));
        }
        return rc;
    }
}
