package sidesheet;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Callback to settle the side sheet view.
 */
public final class SideSheetSettleRunnable implements Runnable {

  /** The sheet instance. */
  public final SideSheetBehavior sheet;

  /** The position of the sheet. */
  public final int position;

  /**
   * Stores the sheet and target position until the runnable is run.
   */
  public SideSheetSettleRunnable(SideSheetBehavior sheet, int position) {
    this.sheet = sheet;
    this.position = position;
  }

  @Override
  public final void run() {
    SideSheetBehavior.F(sheet, position);
  }
}
