package sidesheet;

import commands.ViewCommand;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Command for the side sheet view that is handed to the behavior together with a state.
 */
public final class SideSheetViewCallback implements ViewCommand {

  /** The sheet instance. */
  public final SideSheetBehavior sheet;

  /** The state of the sheet. */
  public final int state;

  /**
   * Captures the sheet and state so perform can pass both later.
   */
  public SideSheetViewCallback(SideSheetBehavior sheet, int state) {
    this.sheet = sheet;
    this.state = state;
  }

  @Override
  public final boolean perform(View child, ViewCommand.Arguments viewModel) {
    return SideSheetBehavior.E(sheet, state, child, viewModel);
  }
}
