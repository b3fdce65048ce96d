/* Stand-in for the AR System Java API (see README.md): an entry of a form, created or stored through its context. */
package com.remedy.arsys.api;

public class Entry {
    private ARServerUser context;
    private EntryKey key;
    private EntryItem[] entryItems = new EntryItem[0];

    public void setContext(ARServerUser context) {
        this.context = context;
    }

    public ARServerUser getContext() {
        return context;
    }

    public void setEntryItems(EntryItem[] entryItems) {
        this.entryItems = entryItems;
    }

    public EntryItem[] getEntryItems() {
        return entryItems;
    }

    public void setKey(EntryKey key) {
        this.key = key;
    }

    EntryKey getKey() {
        return key;
    }

    public EntryID getEntryID() {
        return key == null ? null : key.getEntryID();
    }

    public NameID getSchemaID() {
        return key == null ? null : key.getSchemaID();
    }

    /** Stores a new entry; its key then holds the new request id. */
    public void create() throws ARException {
        StandInServer.get().create(context, null, this);
    }

    /** Changes the entry's stored fields to its items. */
    public void store() throws ARException {
        StandInServer.get().store(context, null, this);
    }
}
