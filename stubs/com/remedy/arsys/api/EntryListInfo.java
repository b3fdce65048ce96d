/* Stand-in for the AR System Java API (see README.md): one entry id of a query's result. */
package com.remedy.arsys.api;

public class EntryListInfo {
    private final EntryID entryID;

    EntryListInfo(EntryID entryID) {
        this.entryID = entryID;
    }

    public EntryID getEntryID() {
        return entryID;
    }
}
