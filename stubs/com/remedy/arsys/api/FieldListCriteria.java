/* Stand-in for the AR System Java API (see README.md): asks for the fields of a form; the stand-in's fields have no change time. */
package com.remedy.arsys.api;

public class FieldListCriteria {
    private final NameID schemaID;

    public FieldListCriteria(NameID schemaID, Timestamp changedSince, int fieldType) {
        // changedSince and fieldType are ignored here, so every field of the form is listed,
        // unlike the real call, which lists only fields of the given types.
        this.schemaID = schemaID;
    }

    NameID getSchemaID() {
        return schemaID;
    }
}
