/* Stand-in for the AR System Java API (see README.md): a field of a named form. */
package com.remedy.arsys.api;

public class FieldKey {
    private final NameID schemaID;
    private final FieldID fieldID;

    public FieldKey(NameID schemaID, FieldID fieldID) {
        this.schemaID = schemaID;
        this.fieldID = fieldID;
    }

    NameID getSchemaID() {
        return schemaID;
    }

    FieldID getFieldID() {
        return fieldID;
    }
}
