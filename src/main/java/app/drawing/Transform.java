/*
 * Builds a chain of 2D transform steps (translate, scale, rotate and mirrors) and renders the
 * whole chain as text in one output format, either SVG function syntax or PDF matrix operators.
 * Each call to rotate, scale or translate adds a step through addOperation and returns the string
 * for the full chain so far. Consecutive steps of the same kind are folded together, and folded
 * steps that cancel out are dropped, so the list stays short. Alongside the list, scale keeps the
 * running product of all scale factors applied.
 */
package app.drawing;

import app.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class Transform {
    /**
     * Holds Operation objects in the order they were applied. When the list is built through
     * addOperation, no two adjacent entries share a kind, because a step of the same kind is
     * merged into the last entry or erases it instead.
     */
    private final List operations = new ArrayList();
    /**
     * Product of every factor passed to scale other than 1, and unaffected by merging or erasing:
     * scale(2) then scale(0.5) leaves 1.0 with no SCALE step left.
     */
    private double scale = 1.0;
    private final OutputFormat format;

    public Transform(OutputFormat output) {
        format = output;
    }

    /**
     * Creates a copy of the given transform.
     */
    Transform(Transform copy) {
        // The operations list is already created by its field initializer when this runs, so
        // copyFrom can clear it and refill it.
        copyFrom(copy);
        format = copy.format;
    }

    private void addOperation(TransformKind kind, double... values) {
        // A step is dropped only when every value is zero; an empty values array counts as
        // non-zero and is kept. For translate(0, 5) the loop stops at 5 and the step is added.
        boolean nonZero = values.length == 0;

        for (double value : values) {
            nonZero = !MathUtil.isZero(value);
            if (nonZero) {
                break;
            }
        }

        if (!nonZero) {
            return;
        }

        if (!operations.isEmpty()) {
            // Only the last step is compared. If it has the same kind and the combined result
            // cancels, it is removed; otherwise the values fold in. So translate(3,0) then
            // translate(2,1) becomes translate(5,1), while translate(3,0) then translate(-3,0)
            // leaves nothing.
            switch (((Operation) operations.get(operations.size() - 1)).check(kind, values)) {
                case MERGE:
                    ((Operation) operations.get(operations.size() - 1)).apply(values);
                    return;
                case ERASING:
                    operations.remove(operations.size() - 1);
                    return;
                default:
                    break;
            }
        }
        operations.add(new Operation(kind, values));
    }

    void copyFrom(Transform source) {
        operations.clear();
        for (Operation operation : (List<Operation>) source.operations) {
            double[] values = operation.values;
            int length = values.length;
            double[] temp = new double[length];
            // Values are copied because addOperation stores the array itself and Operation.apply
            // later changes it in place, which would otherwise alter the source transform.
            System.arraycopy(values, 0, temp, 0, length);
            addOperation(operation.kind, temp);
        }
        scale = source.scale;
    }

    public double getScale() {
        return scale;
    }

    String rotate(double angle) {
        // The angle arrives in radians but is stored and written in degrees; the PDF emitter
        // converts it back to radians.
        addOperation(Transform.TransformKind.ROTATE, Math.toDegrees(angle));
        return toString();
    }

    String scale(double factor) {
        // A factor of exactly 1 is ignored. Any other factor updates the running product before
        // its step is added or folded.
        if (factor != 1) {
            scale *= factor;
            addOperation(Transform.TransformKind.SCALE, factor);
        }
        return toString();
    }

    String translate(double deltaX, double deltaY) {
        addOperation(TransformKind.TRANSLATE, deltaX, deltaY);
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < operations.size(); i++) {
            // Steps are separated by single spaces and written in the order they were applied.
            if (i > 0) {
                builder.append(" ");
            }
            ((Operation) operations.get(i)).write(builder, format);
        }
        return builder.toString();
    }

    public enum OutputFormat {
        SVG(new Emitter() { // from class: app.drawing.Transform.OutputFormat.1
            @Override // app.drawing.Transform.Emitter
            public void emit(StringBuilder target, Transform.TransformKind kind, double... values) {
                int i = 0;
                target.append(kind.name().toLowerCase());
                target.append("(");
                double[] array = values;
                int index = 0;
                // Writes the lowercase kind name followed by the comma-separated values in
                // parentheses, for example translate(x,y) or rotate(degrees).
                while (index < array.length) {
                    if (index > 0) {
                        target.append(",");
                    }
                    target.append(MathUtil.formatDecimal(values[i], false));
                    index++;
                    i++;
                }
                target.append(")");
            }
        }),
        PDF(new Emitter() { // from class: app.drawing.Transform.OutputFormat.2
            @Override // app.drawing.Transform.Emitter
            public void emit(StringBuilder target, Transform.TransformKind kind, double... values) {
                double radians;
                double sin;
                double cos;
                // Each kind becomes the six numbers a b c d e f of an affine matrix, followed by
                // the cm operator. A translate by (x, y) gives 1 0 0 1 x y cm, and a rotation
                // writes cos, sin, -sin, cos, 0, 0.
                switch (kind) {
                    case TRANSLATE:
                        target.append("1 0 0 1 ");
                        target.append(MathUtil.formatDecimal(values[0], false));
                        target.append(" ");
                        target.append(MathUtil.formatDecimal(values[1], false));
                        break;
                    case SCALE:
                        target.append(MathUtil.formatDecimal(values[0], false));
                        target.append(" 0 0 ");
                        target.append(MathUtil.formatDecimal(values[0], false));
                        target.append(" 0 0");
                        break;
                    case ROTATE:
                        radians = Math.toRadians(values[0]);
                        sin = Math.sin(radians);
                        cos = Math.cos(radians);
                        target.append(MathUtil.formatDecimal(cos, false));
                        target.append(" ");
                        target.append(MathUtil.formatDecimal(sin, false));
                        target.append(" ");
                        target.append(MathUtil.formatDecimal(-sin, false));
                        target.append(" ");
                        target.append(MathUtil.formatDecimal(cos, false));
                        target.append(" 0 0");
                        break;
                    case MIRROR_X:
                        target.append("-1 0 0 1 0 0");
                        break;
                    case MIRROR_Y:
                        target.append("1 0 0 -1 0 0");
                        break;
                }
                target.append(" cm ");
            }
        });

        private final Emitter emitter;

        OutputFormat(Emitter emitter) {
            this.emitter = emitter;
        }

        public void emit(StringBuilder buffer, TransformKind kind, double... values) {
            this.emitter.emit(buffer, kind, values);
        }
    }

    enum TransformKind {
        TRANSLATE { // from class: app.drawing.Transform.TransformKind.1
            @Override // app.drawing.Transform.TransformKind
            double combine(double a, double b) {
                return a + b;
            }
        },
        SCALE { // from class: app.drawing.Transform.TransformKind.2
            @Override // app.drawing.Transform.TransformKind
            double combine(double a, double b) {
                return a * b;
            }
        },
        ROTATE { // from class: app.drawing.Transform.TransformKind.3
            @Override // app.drawing.Transform.TransformKind
            double combine(double a, double b) {
                return a + b;
            }
        },
        MIRROR_X { // from class: app.drawing.Transform.TransformKind.4
            @Override // app.drawing.Transform.TransformKind
            double combine(double a, double b) {
                return a * b;
            }
        },
        MIRROR_Y { // from class: app.drawing.Transform.TransformKind.5
            @Override // app.drawing.Transform.TransformKind
            double combine(double a, double b) {
                return a * b;
            }
        };

        /**
         * Folds a new value into a stored one: addition for translate and rotate, multiplication
         * for scale and the mirrors.
         */
        abstract double combine(double a, double b);

        void emit(StringBuilder target, OutputFormat format, double... values) {
            format.emit(target, this, values);
        }
    }

    static final class Operation {
        TransformKind kind;
        double[] values;

        Operation(TransformKind kind, double... values) {
            this.kind = kind;
            this.values = values;
        }

        /**
         * Returns NONE for a different kind. Otherwise it returns MERGE as soon as one combined
         * value is non-zero (for SCALE, not equal to 1), and ERASING only if none is. Rotating by
         * 30 and then by -30 degrees sums to 0 and is erased.
         */
        OperationResult check(TransformKind kind, double... effects) {
            if (this.kind != kind) {
                return OperationResult.NONE;
            }
            for (int i = 0; i < effects.length; i++) {
                double combined = kind.combine(this.values[i], effects[i]);
                if (!MathUtil.isZero(kind == TransformKind.SCALE ? combined - 1 : combined)) {
                    return OperationResult.MERGE;
                }
            }
            return OperationResult.ERASING;
        }

        /**
         * Changes the stored array in place, so anything holding that array sees the new values.
         */
        void apply(double... values) {
            for (int i = 0; i < values.length; i++) {
                double[] current = this.values;
                current[i] = kind.combine(current[i], values[i]);
            }
        }

        void write(StringBuilder target, OutputFormat format) {
            kind.emit(target, format, values);
        }

        enum OperationResult {
            NONE,
            MERGE,
            ERASING
        }
    }

    private interface Emitter {
        void emit(StringBuilder target, TransformKind kind, double... values);
    }
}
