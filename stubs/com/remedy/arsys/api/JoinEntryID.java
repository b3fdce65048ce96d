/* Stand-in for the AR System Java API (see README.md): the id of an entry of a join form: the member ids joined by '|'. */
package com.remedy.arsys.api;

public class JoinEntryID extends EntryID {
    public JoinEntryID(String value) {
        super(value);
    }
}
