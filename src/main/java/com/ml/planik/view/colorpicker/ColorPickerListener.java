/*
 * Callback for a picked Measure or a cancelled pick.
 */
package com.ml.planik.view.colorpicker;

import app.tools.Measure;

public interface ColorPickerListener {
    void onColorPicked(Measure m);
    void onCancel();
}
