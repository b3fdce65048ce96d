/* Stand-in for the AR System Java API (see README.md): entry queries against the server. */
package com.remedy.arsys.api;

public class EntryFactory {
    private static final EntryFactory FACTORY = new EntryFactory();

    public static EntryFactory getFactory() {
        return FACTORY;
    }

    public Object newInstance() {
        return new Entry();
    }

    /** The matching keys; the number of all matches is written into count unless it is null. */
    public static EntryKey[] find(ARServerUser context, EntryListCriteria criteria, boolean useLocale,
            Integer count) throws ARException {
        return StandInServer.get().find(context, null, criteria, count);
    }

    /** The matching entries with the criteria's fields; the count as for find. */
    public static Entry[] findObjects(ARServerUser context, EntryListCriteria criteria, EntryCriteria entryCriteria,
            boolean useLocale, Integer count) throws ARException {
        return StandInServer.get().entries(context, null, criteria, entryCriteria, count);
    }

    /** The entry with the criteria's fields, or null where the form has no entry with that id. */
    public static Entry findByKey(ARServerUser context, EntryKey key, EntryCriteria criteria) throws ARException {
        return StandInServer.get().entry(context, null, key, criteria);
    }
}
