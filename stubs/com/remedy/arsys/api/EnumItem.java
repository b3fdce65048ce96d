/* Stand-in for the AR System Java API (see README.md): one selection of a list with its own numbers. */
package com.remedy.arsys.api;

public class EnumItem {
    private final long number;
    private final NameID name;

    EnumItem(long number, NameID name) {
        this.number = number;
        this.name = name;
    }

    public long getEnumItemNumber() {
        return number;
    }

    public NameID getEnumItemName() {
        return name;
    }
}
