/* Stand-in for the AR System Java API (see README.md): the fields to retrieve with each entry, in order. */
package com.remedy.arsys.api;

public class EntryCriteria {
    private final EntryListFieldInfo[] fields;

    public EntryCriteria() {
        this(new EntryListFieldInfo[0]);
    }

    public EntryCriteria(EntryListFieldInfo[] fields) {
        this.fields = fields;
    }

    EntryListFieldInfo[] getFields() {
        return fields;
    }
}
