/* Stand-in for the AR System Java API (see README.md): a user, password or group name. */
package com.remedy.arsys.api;

public class AccessNameID extends NameID {
    public AccessNameID(String value) {
        super(value);
    }
}
