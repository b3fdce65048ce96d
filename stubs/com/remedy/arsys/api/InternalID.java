/* Stand-in for the AR System Java API (see README.md): a numeric id; two ids with the same number are equal. */
package com.remedy.arsys.api;

public class InternalID {
    private final long value;

    public InternalID(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String toString() {
        return Long.toString(value);
    }

    public boolean equals(Object other) {
        return other instanceof InternalID && ((InternalID) other).value == value;
    }

    public int hashCode() {
        return Long.hashCode(value);
    }
}
