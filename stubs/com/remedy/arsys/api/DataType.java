/* Stand-in for the AR System Java API (see README.md): the data types of fields and values. */
package com.remedy.arsys.api;

public enum DataType {
    INTEGER(2), REAL(3), CHAR(4), DIARY(5), ENUM(6), TIME(7), ATTACHMENT(11), DATE(13), TIME_OF_DAY(14);

    private final int number;

    DataType(int number) {
        this.number = number;
    }

    public int toInt() {
        return number;
    }

    public static DataType toDataType(int number) {
        for (DataType type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown data type " + number);
    }
}
