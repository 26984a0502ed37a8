/*
 * Formula objects clamp or pass through one field value, build the editor settings for that field,
 * and serialize themselves to a Stream2 as an integer tag followed by their parameters.
 * FormulaReader.read reverses write by switching on that tag, so each writer's tag and field order
 * must match its case there. AbstractFormula keeps the Binder2 passed to bind, which BoundedStep
 * uses inside apply to read and rewrite sibling fields. Two types, LookupTable and IndexedLabels,
 * throw from write and have no reader case.
 */
package app.form;

import app.collision.Project;
import app.drawing.ChoicePicker;
import app.drawing.Resources2;

public interface Formula {

    public void bind(Binder2 binder);

    public Result apply(Object object);

    public Object toSettings();

    public void write(Stream2 stream);

    /**
     * Pairs a success flag with the value to store; the private constructor lets only types nested
     * in Formula create it, and every apply here passes true.
     */
    public static final class Result {
        public final boolean success;
        public final Object value;

        private Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }
    }

    /**
     * Clamps the input into [min, max], then rewrites one of the three keyed fields through the
     * binder so they stay consistent with the new value.
     */
    public final class BoundedStep extends AbstractFormula {
        private final double step;
        private final double min;
        private final double max;
        private final int index;
        private final String keyA;
        private final String keyB;
        private final String keyC;

        public BoundedStep(double step, double min, double max, int index, String keyA, String keyB, String keyC) {
            this.step = step;
            this.min = min;
            this.max = max;
            this.index = index;
            this.keyA = keyA;
            this.keyB = keyB;
            this.keyC = keyC;
        }

        @Override
        public Result apply(Object object) {
            // The cast unboxes, so a null input throws NullPointerException and a non-Double input
            // throws ClassCastException; binder must be set by bind before this runs.
            double rounded = (Double) object;
            if (rounded < min) {
                rounded = min;
            }
            if (rounded > max) {
                rounded = max;
            }
            // An index magnitude below 10 links keyA and keyC directly. For example, index 1 with
            // keyA at 10.0 and input 3.0 sets keyC to 7.0.
            if (Math.abs(index) < 10) {
                if (index > 0) {
                    binder.setValue(keyC, (Double) binder.getValue(keyA) - rounded);
                } else if (index < 0) {
                    binder.setValue(keyA, (Double) binder.getValue(keyC) + rounded);
                } else {
                    // With index 0, the sign of keyC picks the direction. For example, keyC at
                    // -2.0 and input 5.0 sets keyA to 3.0, while a positive keyC is recomputed
                    // from keyA instead.
                    double current = (Double) binder.getValue(keyC);
                    if (current <= 0.0) {
                        binder.setValue(keyA, (Double) binder.getValue(keyC) + rounded);
                    } else {
                        binder.setValue(keyC, (Double) binder.getValue(keyA) - rounded);
                    }
                }

            } else {
                // keyB becomes the anchor here. For example, index 10 with keyB at 4.0 and input
                // 6.0 sets keyC to 2.0, and index -10 with the same values sets keyA to 10.0.
                if (index > 0) {
                    binder.setValue(keyC, rounded - (Double) binder.getValue(keyB));
                } else {
                    binder.setValue(keyA, (Double) binder.getValue(keyB) + rounded);
                }
            }

            return new Result(true, rounded);
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createRangeLength(min, max);
        }

        @Override
        public void write(Stream2 stream2) {
            // Tag 7, then the fields in constructor order, matching FormulaReader case 7.
            stream2.writeInt(7);
            stream2.writeDouble(step);
            stream2.writeDouble(min);
            stream2.writeDouble(max);
            stream2.writeInt(index);
            stream2.writeString(keyA);
            stream2.writeString(keyB);
            stream2.writeString(keyC);
        }
    }

    /**
     * Clamps into [low, high] like NumericRange, but also carries two format patterns for the
     * settings. The three-argument constructor uses one pattern for both.
     */
    public final class FormattedRange extends AbstractFormula {
        private final String pattern;
        private final double low;
        private final double high;
        private final String plainPattern;

        public FormattedRange(String pattern, double low, double high) {
            this(pattern, pattern, low, high);
        }

        public FormattedRange(String pattern, String plainPattern, double low, double high) {
            this.pattern = pattern;
            this.plainPattern = plainPattern;
            this.low = low;
            this.high = high;
        }

        /**
         * A negative flag allows values down to -Double.MAX_VALUE; otherwise the lower bound is 0.
         */
        public FormattedRange(boolean negative, String pattern) {
            this(pattern, negative ? -Double.MAX_VALUE : 0, Double.MAX_VALUE);
        }

        @Override
        public Result apply(Object object) {
            double rounded = (Double) object;
            // For example, low 0 and high 100 turn 150 into 100; NaN fails both comparisons and is
            // returned unchanged.
            if (rounded < low) {
                rounded = low;
            }
            if (rounded > high) {
                rounded = high;
            }
            return new Result(true, rounded);
        }

        /**
         * The first pattern appends a quoted degree sign, while the plain pattern keeps only the
         * number format.
         */
        public static FormattedRange degrees(double low, double high) {
            return new FormattedRange("#.##'°'", "#.##", low, high);
        }

        public static FormattedRange percent(double low, double high) {
            return new FormattedRange("#.##'%'", "#.##", low, high);
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createFormattedLength(pattern, plainPattern, low, high);
        }

        @Override
        public void write(Stream2 stream2) {
            // Both patterns are written even when they are equal, so the reader always uses the
            // four-argument constructor.
            stream2.writeInt(6);
            stream2.writeString(pattern);
            stream2.writeString(plainPattern);
            stream2.writeDouble(low);
            stream2.writeDouble(high);
        }
    }

    /**
     * Passes values through unchanged and exists to supply table settings with codes, labels and a
     * row listener; write always throws.
     */
    public final class LookupTable extends AbstractFormula {
        private final String[][] labels;
        private final ChoicePicker.RowListener listener;
        private final int[] codes;

        public LookupTable(int[] codes, String[][] labels, ChoicePicker.RowListener listener) {
            this.codes = codes;
            this.labels = labels;
            this.listener = listener;
        }

        @Override
        public Result apply(Object object) {
            return new Result(true, object);
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createTableBinder(codes, labels, listener);
        }

        @Override
        public void write(Stream2 stream2) {
            throw new IllegalStateException();
        }
    }

    /**
     * Passes values through unchanged and exists only to supply an indexed list; write always
     * throws.
     */
    public final class IndexedLabels extends AbstractFormula {
        private final int[] codes;
        private final String[] labels;

        public IndexedLabels(int[] codes, String[] labels) {
            this.codes = codes;
            this.labels = labels;
        }

        @Override
        public Result apply(Object object) {
            return new Result(true, object);
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createIndexedList(codes, labels);
        }

        @Override
        public void write(Stream2 stream2) {
            throw new IllegalStateException();
        }
    }

    /**
     * Accepts any value; the two ints only shape the settings and the stream.
     */
    public final class PairValue extends AbstractFormula {

        private final int first;
        private final int second;

        public PairValue(int first, int second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public Result apply(Object object) {
            return new Result(true, object);
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createNone(first, second);
        }

        @Override
        public void write(Stream2 stream2) {
            stream2.writeInt(10);
            stream2.writeInt(first);
            stream2.writeInt(second);
        }
    }

    public final class StringList extends AbstractFormula {
        private final String[] values;

        public StringList(String[] values) {
            this.values = values;
        }

        @Override
        public Result apply(Object object) {
            return new Result(true, object);
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createDoorList(values);
        }

        @Override
        public void write(Stream2 stream2) {
            stream2.writeInt(9);
            stream2.writeStrings(values);
        }
    }

    /**
     * Passes the value through; first, second, labels and listener feed the select-list settings.
     */
    public final class Choice extends AbstractFormula {
        private final int first;
        private final int second;
        private final String[] labels;
        private final ChoicePicker.ChoiceListener listener;

        public Choice(int first, int second) {
            this(first, second, null, null);
        }

        public Choice(int first, int second, String[] labels) {
            this(first, second, labels, null);
        }

        public Choice(int first, int second, String[] labels, ChoicePicker.ChoiceListener listener) {
            this.first = first;
            this.second = second;
            this.labels = labels;
            this.listener = listener;
        }

        @Override
        public Result apply(Object object) {
            return new Result(true, object);
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createSelectList(first, second, labels, listener);
        }

        @Override
        public void write(Stream2 stream2) {
            // The listener is not written, so a Choice rebuilt by FormulaReader has none.
            stream2.writeInt(5);
            stream2.writeInt(first);
            stream2.writeInt(second);
            stream2.writeStrings(labels);
        }

    }

    /**
     * Clamps to [-1, Integer.MAX_VALUE]. Because the bounds are fixed, write emits only tag 8 and
     * the reader rebuilds them.
     */
    public final class UnboundedNumber extends NumericRange {

        public UnboundedNumber() {
            super(-1, Integer.MAX_VALUE);
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createMinusOneLength();
        }

        @Override
        public void write(Stream2 stream2) {
            stream2.writeInt(8);
        }
    }

    /**
     * Inherits clamping; scale affects only the settings and the stream.
     */
    public final class ScaledRange extends NumericRange {
        private final double scale;

        public ScaledRange(double low, double high, double scale) {
            super(low, high);
            this.scale = scale;
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createUnsetLength(scale);
        }

        @Override
        public void write(Stream2 stream2) {
            // Tag 4, then low, high and scale, matching reader case 4.
            stream2.writeInt(4);
            stream2.writeDouble(low);
            stream2.writeDouble(high);
            stream2.writeDouble(scale);
        }
    }

    /**
     * Base for range clamping; its subclasses replace toSettings and write but keep this apply.
     */
    public class NumericRange extends AbstractFormula {
        protected final double low;
        protected final double high;

        public NumericRange(double low, double high) {
            this.low = low;
            this.high = high;
        }

        @Override
        public Result apply(Object object) {
            // For example, low 0 and high 10 turn -3.0 into 0.0 and 12.5 into 10.0.
            double rounded = (Double) object;
            if (rounded < low) {
                rounded = low;
            }
            if (rounded > high) {
                rounded = high;
            }
            return new Result(true, rounded);
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createRangeLength(low, high);
        }

        @Override
        public void write(Stream2 stream2) {
            stream2.writeInt(3);
            stream2.writeDouble(low);
            stream2.writeDouble(high);
        }
    }

    public final class RoundedValue extends AbstractFormula {

        @Override
        public Result apply(Object object) {
            // Bounds come entirely from Project.clampDistance, so write needs only the tag.
            double rounded = Project.clampDistance((Double) object);
            return new Result(true, rounded);
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createDefaultLength();
        }

        @Override
        public void write(Stream2 stream2) {
            stream2.writeInt(2);
        }
    }

    public final class TruncatedValue extends AbstractFormula {

        @Override
        public Result apply(Object object) {
            // Bounds come entirely from Project.clampThickness, so only tag 1 is written.
            double truncated = Project.clampThickness((Double) object);
            return new Result(true, truncated);
        }

        @Override
        public Object toSettings() {
            return Resources2.properties.createZeroOrMoreLength();
        }

        @Override
        public void write(Stream2 stream2) {
            stream2.writeInt(1);
        }
    }

    public final class Identity extends AbstractFormula {

        @Override
        public Result apply(Object object) {
            return new Result(true, object);
        }

        /**
         * No editor settings exist for this formula, so callers receive null.
         */
        @Override
        public Object toSettings() {
            return null;
        }

        @Override
        public void write(Stream2 stream2) {
            stream2.writeInt(0);
        }
    }

    abstract class AbstractFormula implements Formula {

        /**
         * Stays null until bind is called; only BoundedStep reads it.
         */
        protected Binder2 binder;

        @Override
        public void bind(Binder2 binder) {
            this.binder = binder;
        }

    }

    abstract class FormulaReader {

        /**
         * Reads the tag, then the parameters in the order write emitted them. Java evaluates
         * constructor arguments left to right, which keeps the chained reads aligned.
         */
        public static Formula read(Stream2 stream) {
            switch (stream.readInt()) {
                case 0: return new Identity();
                case 1: return new TruncatedValue();
                case 2: return new RoundedValue();
                case 3: return new NumericRange(stream.readDouble(), stream.readDouble());
                case 4: return new ScaledRange(stream.readDouble(), stream.readDouble(), stream.readDouble());
                case 5: return new Choice(stream.readInt(), stream.readInt(), stream.readStrings());
                case 6: return new FormattedRange(stream.readString(), stream.readString(), stream.readDouble(), stream.readDouble());
                case 7: return new BoundedStep(stream.readDouble(), stream.readDouble(), stream.readDouble(), stream.readInt(), stream.readString(), stream.readString(), stream.readString());
                case 8: return new UnboundedNumber();
                case 9: return new StringList(stream.readStrings());
                case 10: return new PairValue(stream.readInt(), stream.readInt());
            }

            // An unknown tag yields null, so callers must handle a missing formula.
            return null;
        }

    }
}
