/* Stand-in for the AR System Java API (see README.md): which properties of a field to retrieve;
   the stand-in always gives all of them. */
package com.remedy.arsys.api;

public class FieldCriteria {
    public static final int CHANGE_DIARY = 1;
    public static final int HELP_TEXT = 2;

    private int propertiesToRetrieve;

    public void setRetrieveAll(boolean all) {
        propertiesToRetrieve = all ? -1 : 0;
    }

    public int getPropertiesToRetrieve() {
        return propertiesToRetrieve;
    }

    public void setPropertiesToRetrieve(int properties) {
        propertiesToRetrieve = properties;
    }

    public int getParameters() {
        return propertiesToRetrieve;
    }
}
