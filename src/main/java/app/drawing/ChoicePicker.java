package app.drawing;

/**
 * Every method returns Object, so callers cast the result to the type they expect.
 * Resources2.properties supplies the instance.
 */
public interface ChoicePicker {
  public interface ChoiceListener {
    void onChoice(String key, String value);
  }
  interface RowListener {
    void onRow(int row);
  }
  Object makeSize(int width, int height);
  Object newState();
  Object getDouble(double value);
  Object makeRange(double min, double max);
  Object getResult();
  Object finishResult();
  Object drawTextLines(int width, int height, String[] fill, ChoiceListener lis);
  Object drawRaster(int[] img, String[][] opts, RowListener lis);
  Object joinLines(String[] opts);
  Object measureStyled(String text, String style, double width, double height);
  Object mapLines(int[] set, String[] opt);
}
