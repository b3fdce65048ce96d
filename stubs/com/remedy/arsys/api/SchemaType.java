/* Stand-in for the AR System Java API (see README.md): the types of forms. */
package com.remedy.arsys.api;

/**
 * Only regular and join forms exist in this stub; the real server also has view, vendor and
 * display-only forms.
 */
public enum SchemaType {
    REGULAR(1), JOIN(2);

    private final int number;

    SchemaType(int number) {
        this.number = number;
    }

    public int toInt() {
        return number;
    }
}
