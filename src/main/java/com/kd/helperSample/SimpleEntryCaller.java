/*
 * Reads entries from one form on a remote server and prints them. main calls getSingleEntry, which
 * logs in, fetches one entry by a fixed id and prints its id. runProcess instead fetches every
 * entry matching QUALIFIER and prints each field value of each entry. Both methods log in before
 * their try block and log out in finally, so logout follows a failed fetch but not a failed login.
 */
package com.kd.helperSample;

import com.kd.arsHelpers.ArsHelper;
import com.kd.arsHelpers.SimpleEntry;
import com.kd.arsHelpers.SimpleEntryItems;

import java.util.Iterator;
import java.util.List;

public class SimpleEntryCaller {

    static public String SERVERNAME = "arserver2.example";
    static public String USERNAME = "K2";
    static public String PASSWORD = "";
    static public String SCHEMANAME = "KS_SRV_CustomerSurvey_base";
    /**
     * The field name sits in single quotes and the compared value in double quotes; the whole
     * string goes to the list query unchanged.
     */
    static public String QUALIFIER = "'Short Description'=\"blah\"";

    public static void main(String argv[]) {
        try {
            SimpleEntryCaller caller = new SimpleEntryCaller();
            // print adds no newline, so the next output line continues on this one.
            System.out.print("PATH: " + System.getProperty("java.library.path"));
            caller.getSingleEntry(argv);
        } catch (Exception e) {
            System.out.println("Caught Exception" + e);
        }
    }

    public void runProcess(String argv[]) throws Exception {
        // Create an helper object
        ArsHelper helper = new ArsHelper(USERNAME, PASSWORD, SERVERNAME, SCHEMANAME);
        helper.login();
        try {
            // Get the entries matching the qualifier
            List<SimpleEntry> list = helper.doGetSimpleEntryList(QUALIFIER);
            System.out.println("****** Schema Fields [" + SCHEMANAME + "]");
            System.out.println("The list contains " + list.size() + " entries");
            Iterator<SimpleEntry> iter = list.iterator();
            while (iter.hasNext()) {
                SimpleEntry se = iter.next();
                Iterator<?> j = se.getEntryItems().keySet().iterator(); // Returns an iterator of the field id (Strings)
                while (j.hasNext()) {
                    // Each value is looked up again by its key and cast; a value of another type
                    // throws and jumps to the logout in finally.
                    SimpleEntryItems sei = (SimpleEntryItems) se.getEntryItems().get(j.next());
                    System.out.println("     Field value: " + sei.getValue());
                }
            }
        } finally {
            // Close the connection
            helper.logout();
        }

    }

    public void getSingleEntry(String[] argv) throws Exception {
        String entryID = "KSR000000002235";
        // Create an helper object
        ArsHelper helper = new ArsHelper(USERNAME, PASSWORD, SERVERNAME, SCHEMANAME);
        helper.login();
        try {
            SimpleEntry se = helper.doGetSimpleEntry(entryID);
            System.out.println(se.getEntryId());
        } finally {
            helper.logout();
        }
    }

}
