/*
 * Bridges the Stream2 interface to an Android Parcel: each read and write forwards straight to the
 * Parcel call of the same type, so the Parcel's position is the only state. A Parcel stores no
 * field names, so values must be read back in exactly the order and types they were written.
 */
package com.ml.planik.android.properties;

import android.os.Parcel;

import app.form.Stream2;

/**
 * Reads and writes a property (Widget) through a Parcel, so property lists travel in intent
 * extras (PropertyParcel).
 */
class ParcelReader implements Stream2 {
    private final Parcel parcel;

    ParcelReader(Parcel parcel) {
        this.parcel = parcel;
    }

    @Override
    public double readDouble() {
        return parcel.readDouble();
    }

    @Override
    public void writeDouble(double v) {
        parcel.writeDouble(v);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public void writeInt(int v) {
        parcel.writeInt(v);
    }

    @Override
    public long readLong() {
        return parcel.readLong();
    }

    @Override
    public void writeLong(long v) {
        parcel.writeLong(v);
    }

    @Override
    public byte readByte() {
        return parcel.readByte();
    }

    @Override
    public void writeByte(byte value) {
        parcel.writeByte(value);
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void writeString(String s) {
        parcel.writeString(s);
    }

    /**
     * createStringArray reads the length-prefixed array that writeStringArray writes, so the two
     * calls must be paired.
     */
    @Override
    public String[] readStrings() {
        return parcel.createStringArray();
    }

    @Override
    public void writeStrings(String[] values) {
        parcel.writeStringArray(values);
    }
}
