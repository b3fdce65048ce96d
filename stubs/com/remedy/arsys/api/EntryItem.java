/* Stand-in for the AR System Java API (see README.md): one field value of an entry. */
package com.remedy.arsys.api;

public class EntryItem {
    private final FieldID fieldID;
    private final Value value;

    public EntryItem(FieldID fieldID, Value value) {
        this.fieldID = fieldID;
        this.value = value;
    }

    public FieldID getFieldID() {
        return fieldID;
    }

    public Value getValue() {
        return value;
    }
}
