/*
 * Forwards each checked-state change to the static Chip.b, passing the chip given at construction,
 * the button that changed and its new state.
 */
package app.ui;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

/**
 * Observes a {@link Chip} for selection state.
 */
public final class ChipCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final Chip chip;

    public ChipCheckListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Chip.b(chip, buttonView, isChecked);
    }
}
