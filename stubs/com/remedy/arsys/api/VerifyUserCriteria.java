/* Stand-in for the AR System Java API (see README.md): which properties of a user to verify;
   the stand-in always fills the administrator flag. */
package com.remedy.arsys.api;

public class VerifyUserCriteria {
    public static final int ADMIN_FLAG = 1;

    public void setPropertiesToRetrieve(int properties) {
    }
}
