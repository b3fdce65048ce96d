/* Stand-in for the AR System Java API (see README.md): the limits of a character field. */
package com.remedy.arsys.api;

public class CharLimitInfo extends FieldLimitInfo {
    private final int maxLength;

    CharLimitInfo(int maxLength) {
        super(DataType.CHAR.toInt());
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
