/*
 * Edit-text preference whose dialog, once the base class has shown it, hands its EditText to
 * RoomNamePreference.setupEditText.
 */
package com.ml.planik.android;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;

public class RoomNameEditPreference extends EditTextPreference {


    public RoomNameEditPreference(Context context) {
        super(context);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        RoomNamePreference.setupEditText(getEditText());
    }
}
