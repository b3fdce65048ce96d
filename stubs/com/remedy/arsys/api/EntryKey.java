/* Stand-in for the AR System Java API (see README.md): an entry's form and id. */
package com.remedy.arsys.api;

public class EntryKey {
    private final NameID schemaID;
    private final EntryID entryID;

    public EntryKey(NameID schemaID, EntryID entryID) {
        this.schemaID = schemaID;
        this.entryID = entryID;
    }

    NameID getSchemaID() {
        return schemaID;
    }

    EntryID getEntryID() {
        return entryID;
    }
}
