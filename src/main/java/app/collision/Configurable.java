/*
 * Declares a contract for objects offering a set of named options, where selectOption picks one by
 * index and is given a PreferenceStore, alongside two helper enums. ValueFormat turns an int into
 * display text, and ParamKind pairs a fixed table of ints with one ValueFormat so that its labels
 * are built from the table on demand. A ParamKind's label array lines up index for index with its
 * values array, so a chosen label index also picks the matching value.
 */
package app.collision;

import app.tools.PreferenceStore;
import java.util.Locale;

public interface Configurable {

  void selectOption(int idx, PreferenceStore store);

  int getSelectedOption();

  int getTitleId();

  String[] getOptionNames();

  public enum ValueFormat {
    INTEGER {
      @Override
      String formatValue(final int v) {
        return String.valueOf(v);
      }
    },
    SINGLE {
      @Override
      String formatValue(final int v) {
        // Shows tenths with one decimal: 5 becomes "0.5" and 20 becomes "2.0"; Locale.ENGLISH
        // keeps the separator a dot whatever the default locale is.
        return String.format(Locale.ENGLISH, "%.1f", v / 10D);
      }
    },
    PERCENT {
      @Override
      String formatValue(final int v) {
        return String.valueOf(v) + "%";
      }
    };

    abstract String formatValue(int v);
  }

  public enum ParamKind {
    FONT_SIZE(new int[]{5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37, 39, 41, 43, 46, 51, 56, 63, 77, 100, 150, 200, 250, 300}, ValueFormat.INTEGER),
    HATCH_SCALE(new int[]{1, 2, 5, 10, 20, 50}, ValueFormat.SINGLE),
    TRANSPARENCY(new int[]{0, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 95}, ValueFormat.PERCENT);

    /**
     * Filled on the first getLabels call and reused after that.
     */
    private String[] labels;
    public final int[] values;
    private final ValueFormat format;

    ParamKind(final int[] items, final ValueFormat format) {
      this.values = items;
      this.format = format;
    }

    /**
     * Each label is the kind's format applied to the value at the same index, so HATCH_SCALE index
     * 2 (value 5) gives "0.5" and TRANSPARENCY index 1 gives "5%".
     */
    public String[] getLabels() {
      if (labels == null) {
        labels = new String[values.length];
        for (int i = 0; i < values.length; i++)
          labels[i] = format.formatValue(values[i]);
      }
      return labels;
    }
  }
}
