/* Stand-in for the AR System Java API (see README.md): a typed value; new Value() is no value. */
package com.remedy.arsys.api;

import java.util.Objects;

public class Value {
    private final DataType type;
    private final Object value;

    public Value() {
        this((DataType) null, null);
    }

    public Value(String text) {
        this(DataType.CHAR, text);
    }

    public Value(Diary diary) {
        this(DataType.DIARY, diary);
    }

    /**
     * Converts the text to the type: INTEGER, REAL, ENUM (the selection's number), TIME (seconds
     * since 1970 UTC), TIME_OF_DAY (seconds since midnight), or DATE (yyyy-MM-dd).
     */
    public Value(String text, DataType type) {
        this(type, convert(text, type));
    }

    Value(DataType type, Object value) {
        this.type = type;
        this.value = value;
    }

    private static Object convert(String text, DataType type) {
        switch (type) {
        case INTEGER:
        case ENUM:
            return Integer.valueOf(text.trim());
        case REAL:
            return Double.valueOf(text.trim());
        case TIME:
            return new Timestamp(Long.parseLong(text.trim()));
        case TIME_OF_DAY:
            return Long.valueOf(text.trim());
        case DATE:
            return new DateInfo(text.trim());
        default:
            return text;
        }
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return value == null ? null : value.toString();
    }

    public boolean equals(Object other) {
        return other instanceof Value && ((Value) other).type == type
                && Objects.equals(((Value) other).toString(), toString());
    }

    public int hashCode() {
        return Objects.hash(type, toString());
    }

    /** Orders numbers and times by number, other values by text, and no value first. */
    static int compare(Value a, Value b) {
        if (a.value == null || b.value == null) {
            return a.value == null ? (b.value == null ? 0 : -1) : 1;
        }
        Double x = a.number();
        Double y = b.number();
        return x != null && y != null ? x.compareTo(y) : a.toString().compareTo(b.toString());
    }

    private Double number() {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value instanceof Timestamp ? Double.valueOf(((Timestamp) value).getValue()) : null;
    }
}
