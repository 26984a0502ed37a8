/*
 * Target that can be told its data set changed and can be shown or hidden.
 */
package app.catalog;

public interface DataSetTarget {

    void notifyDataSetChanged();

    void setVisible(boolean visible);

}
