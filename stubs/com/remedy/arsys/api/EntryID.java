/* Stand-in for the AR System Java API (see README.md): the id of an entry of a regular form. */
package com.remedy.arsys.api;

public class EntryID {
    private final String value;

    public EntryID(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
