/* Stand-in for the AR System Java API (see README.md): a field of a form. */
package com.remedy.arsys.api;

public class Field {
    private final FieldID fieldID;
    private final String name;
    private final DataType dataType;
    private final int fieldOption;
    private final FieldLimitInfo fieldLimit;

    Field(FieldID fieldID, String name, DataType dataType, int fieldOption, FieldLimitInfo fieldLimit) {
        this.fieldID = fieldID;
        this.name = name;
        this.dataType = dataType;
        this.fieldOption = fieldOption;
        this.fieldLimit = fieldLimit;
    }

    public FieldID getFieldID() {
        return fieldID;
    }

    String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    /** 4 is a display-only field. */
    public int getFieldOption() {
        return fieldOption;
    }

    public FieldLimitInfo getFieldLimit() {
        return fieldLimit;
    }
}
