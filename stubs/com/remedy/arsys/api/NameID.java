/* Stand-in for the AR System Java API (see README.md): a name of a form, server or selection. */
package com.remedy.arsys.api;

public class NameID {
    private final String value;

    public NameID(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
