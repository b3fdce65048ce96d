/* Stand-in for the AR System Java API (see README.md): the limits of a field; every field has one, of its own data type. */
package com.remedy.arsys.api;

public class FieldLimitInfo {
    private final int dataType;

    FieldLimitInfo(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }
}
