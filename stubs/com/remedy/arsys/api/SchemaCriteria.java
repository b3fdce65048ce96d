/* Stand-in for the AR System Java API (see README.md): which properties of a form to retrieve;
   the stand-in always gives all of them. */
package com.remedy.arsys.api;

public class SchemaCriteria {
    public static final int SCHEMA_TYPE = 1;

    public void setRetrieveAll(boolean all) {
    }

    public void setPropertiesToRetrieve(int properties) {
    }
}
