/* Stand-in for the AR System Java API (see README.md): a field id. */
package com.remedy.arsys.api;

public class FieldID extends InternalID {
    public static final FieldID AR_CORE_STATUS_HISTORY = new FieldID(15);

    public FieldID(long value) {
        super(value);
    }
}
