/* Stand-in for the AR System Java API (see README.md): what an entry query asks for: form, qualifier, sort and paging. */
package com.remedy.arsys.api;

public class EntryListCriteria {
    private NameID schemaID;
    private QualifierInfo qualifier;
    private SortInfo[] sortInfos = new SortInfo[0];
    private long firstRetrieve;
    private int maxLimit;
    private EntryID[] entriesToRetrieve;

    public void setSchemaID(NameID schemaID) {
        this.schemaID = schemaID;
    }

    public NameID getSchemaID() {
        return schemaID;
    }

    public void setQualifier(QualifierInfo qualifier) {
        this.qualifier = qualifier;
    }

    QualifierInfo getQualifier() {
        return qualifier;
    }

    public void setSortInfos(SortInfo[] sortInfos) {
        this.sortInfos = sortInfos;
    }

    SortInfo[] getSortInfos() {
        return sortInfos;
    }

    /** Zero-based index of the first match to return. */
    public void setFirstRetrieve(long firstRetrieve) {
        this.firstRetrieve = firstRetrieve;
    }

    long getFirstRetrieve() {
        return firstRetrieve;
    }

    /** Most matches to return; 0 is no limit. */
    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
    }

    int getMaxLimit() {
        return maxLimit;
    }

    public EntryID[] getEntriesToRetrieve() {
        return entriesToRetrieve;
    }
}
