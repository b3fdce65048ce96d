/* Stand-in for the AR System Java API (see README.md): the selections of a selection field:
   a regular list numbered by position, or a custom list with its own numbers. */
package com.remedy.arsys.api;

public class EnumLimitInfo extends FieldLimitInfo {
    public static final int REGULAR = 1;
    public static final int CUSTOM = 2;

    private final NameID[] regular;
    private final EnumItem[] custom;

    EnumLimitInfo(NameID[] regular, EnumItem[] custom) {
        super(DataType.ENUM.toInt());
        this.regular = regular;
        this.custom = custom;
    }

    public int getEnumListStyle() {
        return custom == null ? REGULAR : CUSTOM;
    }

    public NameID[] getEnumRegularLimit() {
        return regular;
    }

    public EnumItem[] getEnumCustomLimit() {
        return custom;
    }

    /** The number of the named selection, or null for an unknown name. */
    Integer numberOf(String name) {
        for (int i = 0; custom == null && i < regular.length; i++) {
            if (regular[i].getValue().equals(name)) {
                return i;
            }
        }
        for (int i = 0; custom != null && i < custom.length; i++) {
            if (custom[i].getEnumItemName().getValue().equals(name)) {
                return (int) custom[i].getEnumItemNumber();
            }
        }
        return null;
    }
}
