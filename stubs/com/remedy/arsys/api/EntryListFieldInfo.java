/* Stand-in for the AR System Java API (see README.md): a field to retrieve with an entry. */
package com.remedy.arsys.api;

public class EntryListFieldInfo {
    private final FieldID fieldID;

    public EntryListFieldInfo(FieldID fieldID) {
        this.fieldID = fieldID;
    }

    FieldID getFieldID() {
        return fieldID;
    }
}
