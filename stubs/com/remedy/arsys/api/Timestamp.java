/* Stand-in for the AR System Java API (see README.md): a point in time in whole seconds since 1970 UTC. */
package com.remedy.arsys.api;

import java.util.Date;

public class Timestamp {
    private final long value;

    public Timestamp(long seconds) {
        this.value = seconds;
    }

    public Timestamp(Date date) {
        this(Math.floorDiv(date.getTime(), 1000L));
    }

    public long getValue() {
        return value;
    }

    public String toString() {
        return Long.toString(value);
    }
}
