/*
 * Declares the callback-based dialog contract of the plan editor and CubeState, a holder of a
 * level, three counts, weights and a completeness flag whose counts give derived sizes. Each
 * dialog method returns at once and delivers its outcome later through a Callback, with onResult
 * or onCancel. showSingleChoice is the exception: its ResultCallback has only onResult, so it has
 * no cancel path.
 */
package app.drawing;

import java.util.List;

import app.collision.Level;
import app.collision.Polyline;
import app.collision.Project;
import app.collision.HatchStyle;

import app.furniture.Furniture;

import app.label.RoomType;

/**
 * The dialogs the plan editor asks the UI for (Resources2.dialogs; DialogHelper implements it).
 * Each reports through its callback: onResult with the choice, or onCancel.
 */
public interface GameListener {
    void showRoomNameDialog(
            boolean editable, String defaultSelection, String description,
            int codeTwo, TypedEntry[] section, Callback codeThree, boolean okIsActiveColor
    );

    void showRoomNameDialogDefault(
            String offlineText, String details, int codeTwo, TypedEntry[] section,
            Callback codeThree, boolean okIsActiveColor
    );

    void showPatternPicker(HatchStyle[] hatchTypes, HatchStyle selectedInitially, Callback codeThree);

    void showSingleChoice(Project project, ResultCallback simpleCallback);

    void showItemPicker(int[] codeTwo, Polyline lines, Callback codeThree);

    void showShiftDialog(Project project, Furniture furniture, Callback callback);

    void onTextRequest(
            String polylineOdd, Double initiallySelected, Project.LayoutMode layoutOption,
            Callback callback
    );

    void showMultiChoice(String name, List roomTypes, Callback callback);

    void showConfirm(int dim, int height, int depth, Callback codeThree);

    interface ResultCallback {
        void onResult(Level callBack);
    }

    /**
     * The dialog methods use this type raw, so T is not checked there and a receiver gets the
     * result as Object.
     */
    interface Callback<T> {
        void onCancel();

        void onResult(T result);
    }

    class CubeState {
        public final Level level;
        public final int[] counts;
        public final double[] weights;
        public final boolean complete;

        /**
         * Keeps the given arrays by reference, so later changes the caller makes to them show
         * through here.
         */
        public CubeState(Level level, int[] counts, double[] weights, boolean complete) {
            this.level = level;
            this.counts = counts;
            this.weights = weights;
            this.complete = complete;
        }

        /**
         * Number of the three counts that are greater than 0.
         */
        public int countNonZeroDims() {
            return (counts[0] > 0 ? 1 : 0) + (counts[1] > 0 ? 1 : 0) + (counts[2] > 0 ? 1 : 0);
        }

        /**
         * Multiplies each count plus one and subtracts one. Counts {2, 0, 1} give 3 * 1 * 2 - 1 =
         * 5, and all zeros give 0. Needs at least three entries in counts.
         */
        public int countCells() {
            return (counts[0] + 1) * (counts[1] + 1) * (counts[2] + 1) - 1;
        }
    }

    interface TypedEntry {
        RoomType.ItemKind getType();

        int getLabelResId();
    }
}
