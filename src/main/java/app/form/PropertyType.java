package app.form;

/**
 * Kind of a property field (Widget): decides the editor shown for it and how its value is stored
 * in a Stream2. The code is what Widget writes; it must stay stable.
 */
public enum PropertyType {
    /** Free text (String). */
    TEXT(0),
    /** A plain number (Double). */
    NUMBER(1),
    /** A length in project units (Double). */
    LENGTH(2),
    /** A switch (Boolean). */
    BOOL(3),
    /** One entry of a list, stored as its key (String). */
    CHOICE(4),
    /** An RGB colour (Integer). */
    COLOR(5),
    /** A date in epoch milliseconds (Long). */
    DATE(6),
    /** A named sub-part choice, stored as its key (String). */
    FIELD(7),
    /** A general text-valued setting (String). */
    GENERAL(8),
    /** A table computed by its formula; it has no value of its own. */
    TABLE(9);

    public final int code;

    PropertyType(int code) {
        this.code = code;
    }

    /**
     * The type written under this code; unknown codes give TEXT.
     */
    public static PropertyType fromCode(int code) {
        for (PropertyType type : values()) {
            if (type.code == code) return type;
        }
        return TEXT;
    }

    /**
     * Reads a value written by writeValue for this type. A leading byte tells null (0) from a
     * value (1).
     */
    public Object readValue(Stream2 stream) {
        if (stream.readByte() == 0) return null;
        switch (this) {
            case NUMBER:
            case LENGTH:
                return stream.readDouble();
            case BOOL:
                return stream.readByte() != 0;
            case COLOR:
                return stream.readInt();
            case DATE:
                return stream.readLong();
            case TABLE:
                return null;
            default:
                return stream.readString();
        }
    }

    public void writeValue(Stream2 stream, Object value) {
        if (value == null || this == TABLE) {
            stream.writeByte((byte) 0);
            return;
        }
        stream.writeByte((byte) 1);
        switch (this) {
            case NUMBER:
            case LENGTH:
                stream.writeDouble(((Number) value).doubleValue());
                break;
            case BOOL:
                stream.writeByte((byte) (Boolean.TRUE.equals(value) ? 1 : 0));
                break;
            case COLOR:
                stream.writeInt(((Number) value).intValue());
                break;
            case DATE:
                stream.writeLong(((Number) value).longValue());
                break;
            default:
                stream.writeString(String.valueOf(value));
        }
    }
}
