/* Stand-in for the AR System Java API (see README.md): form definitions from the server. */
package com.remedy.arsys.api;

public class SchemaFactory {
    public static Schema findByKey(ARServerUser context, SchemaKey key, SchemaCriteria criteria) throws ARException {
        return StandInServer.get().schema(context, key);
    }
}
