/*
 * Declares a factory for preference-style controls: every create method returns an untyped Object,
 * and the two nested callbacks report a chosen key/value pair or a selected row index back to the
 * caller.
 */
package app.drawing;

public interface ChoicePicker {
  public interface ChoiceListener {
    void onChoice(String key, String value);
  }
  interface RowListener {
    void onRow(int row);
  }
  Object createNone(int width, int height);
  Object createDefaultLength();
  Object createUnsetLength(double value);
  Object createRangeLength(double min, double max);
  Object createMinusOneLength();
  Object createZeroOrMoreLength();
  Object createSelectList(int width, int height, String[] fill, ChoiceListener lis);
  Object createTableBinder(int[] img, String[][] opts, RowListener lis);
  Object createDoorList(String[] opts);
  Object createFormattedLength(String text, String style, double width, double height);
  Object createIndexedList(int[] set, String[] opt);
}
