/*
 * Widget is one form field with a property type, title, current value, row, column and formula,
 * which it writes to a Stream2 and restores in the same order.
 */
package app.form;

public class Widget {

    public final PropertyType field;
    public final String title;
    public Object value;
    public final int row;
    public final int column;
    public final Formula formula;

    public Widget(PropertyType field, String title, Object initialValue, int row, int column, Formula formula) {
        this.field = field;
        this.title = title;
        this.value = initialValue;
        this.row = row;
        this.column = column;
        this.formula = formula;
    }

    /**
     * The int argument becomes row, and column is fixed at 0.
     */
    public Widget(PropertyType field, String title, Object initialValue, int length, Formula formula) {
        this(field, title, initialValue, length, 0, formula);
    }

    /**
     * Reads must mirror write: type code, title, type-specific value, row, column, then the
     * formula's tag and parameters.
     */
    protected Widget(Stream2 stream) {
        field = PropertyType.fromCode(stream.readInt());
        title = stream.readString();
        value = field.readValue(stream);
        row = stream.readInt();
        column = stream.readInt();
        formula = Formula.FormulaReader.read(stream);
    }

    public void write(Stream2 stream) {
        stream.writeInt(field.code);
        stream.writeString(title);
        // The value encoding belongs to the field type, so its length varies by type.
        field.writeValue(stream, value);
        stream.writeInt(row);
        stream.writeInt(column);
        formula.write(stream);
    }

}
