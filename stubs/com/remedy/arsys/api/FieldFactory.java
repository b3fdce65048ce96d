/* Stand-in for the AR System Java API (see README.md): field definitions from the server. */
package com.remedy.arsys.api;

public class FieldFactory {
    /** The form's fields in order. */
    public static Field[] findObjects(ARServerUser context, FieldListCriteria criteria, FieldCriteria fieldCriteria)
            throws ARException {
        return StandInServer.get().fields(context, null, criteria);
    }

    public static Field findByKey(ARServerUser context, FieldKey key, FieldCriteria criteria) throws ARException {
        return StandInServer.get().field(context, key);
    }
}
