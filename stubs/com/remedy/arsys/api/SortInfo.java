/* Stand-in for the AR System Java API (see README.md): a sort field and its order, 1 ascending or 2 descending. */
package com.remedy.arsys.api;

public class SortInfo {
    private final InternalID fieldID;
    private final int order;

    public SortInfo(InternalID fieldID, int order) {
        this.fieldID = fieldID;
        this.order = order;
    }

    InternalID getFieldID() {
        return fieldID;
    }

    int getOrder() {
        return order;
    }
}
