/* Stand-in for the AR System Java API (see README.md): a pooled connection whose calls act as its own
   impersonated user, where one is set. */
package com.remedy.arsys.api;

public class Proxy {
    private String impersonatedUser;

    public void ARSetImpersonatedUser(ARServerUser context, String user) throws ARException {
        impersonatedUser = StandInServer.get().impersonate(context, user);
    }

    public Field[] ARGetListFieldObjects(ARServerUser context, FieldListCriteria criteria, int properties)
            throws ARException {
        return StandInServer.get().fields(context, impersonatedUser, criteria);
    }

    /** Fills the given entry; an id that the form lacks is an error. */
    public void ARGetEntry(ARServerUser context, EntryKey key, EntryCriteria criteria, Entry entry)
            throws ARException {
        Entry found = StandInServer.get().entry(context, impersonatedUser, key, criteria);
        if (found == null) {
            throw new ARException(302, "Entry does not exist on form: " + key.getEntryID());
        }
        entry.setKey(found.getKey());
        entry.setEntryItems(found.getEntryItems());
    }

    /**
     * Ignores getTime and option, while in the AR System API a nonzero getTime makes the set fail
     * if the entry changed after that time.
     */
    public void ARSetEntry(ARServerUser context, Entry entry, Timestamp getTime, int option) throws ARException {
        StandInServer.get().store(context, impersonatedUser, entry);
    }

    public void ARCreateEntry(ARServerUser context, Entry entry) throws ARException {
        StandInServer.get().create(context, impersonatedUser, entry);
    }

    public QualifierInfo ARGetQualifier(ARServerUser context, String qualification, Field[] fields,
            Field[] remoteFields, int localTime) throws ARException {
        return StandInServer.get().qualifier(context, impersonatedUser, qualification, fields);
    }

    /**
     * Ignores fields, so each result carries only an entry id, while the AR System API also builds
     * each entry's short description from those fields.
     */
    public EntryListInfo[] ARGetListEntry(ARServerUser context, EntryListCriteria criteria,
            EntryListFieldInfo[] fields, boolean useLocale, Integer count) throws ARException {
        EntryKey[] keys = StandInServer.get().find(context, impersonatedUser, criteria, count);
        EntryListInfo[] infos = new EntryListInfo[keys.length];
        for (int i = 0; i < keys.length; i++) {
            infos[i] = new EntryListInfo(keys[i].getEntryID());
        }
        return infos;
    }

    public Entry[] ARGetListEntryWithFields(ARServerUser context, EntryListCriteria criteria,
            EntryCriteria entryCriteria, boolean useLocale, Integer count) throws ARException {
        return StandInServer.get().entries(context, impersonatedUser, criteria, entryCriteria, count);
    }

    /** The criteria's entries to retrieve, each with the entry criteria's fields. */
    public Entry[] ARGetMultipleEntries(ARServerUser context, EntryListCriteria criteria, EntryCriteria entryCriteria)
            throws ARException {
        EntryID[] ids = criteria.getEntriesToRetrieve();
        Entry[] entries = new Entry[ids.length];
        for (int i = 0; i < ids.length; i++) {
            entries[i] = StandInServer.get().entry(context, impersonatedUser,
                    new EntryKey(criteria.getSchemaID(), ids[i]), entryCriteria);
        }
        return entries;
    }
}
