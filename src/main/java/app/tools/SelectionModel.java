package app.tools;

/**
 * Holder of the settings interface of dimension lines.
 */
public interface SelectionModel {

    /**
     * Settings of a dimension line or of the automatic wall dimensions: which structure it
     * measures. The setters store the choice as the default for new ones.
     */
    interface SelectionListener {
        boolean isIgnoreStructure();

        void setIgnoreStructure(boolean ignore, PreferenceStore store);

        boolean isIgnoreDoors();

        void setIgnoreDoors(boolean ignore, PreferenceStore store);

        boolean isFixed();

        void setHorizontal(boolean horizontal, PreferenceStore store);
    }
}
