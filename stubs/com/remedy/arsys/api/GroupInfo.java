/* Stand-in for the AR System Java API (see README.md): a group: its id and names. */
package com.remedy.arsys.api;

public class GroupInfo {
    private final InternalID groupID;
    private final AccessNameID[] groupName;

    GroupInfo(InternalID groupID, AccessNameID[] groupName) {
        this.groupID = groupID;
        this.groupName = groupName;
    }

    public InternalID getGroupID() {
        return groupID;
    }

    public AccessNameID[] getGroupName() {
        return groupName;
    }
}
