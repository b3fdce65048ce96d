package com.kd.helperSample;

import com.kd.arsHelpers.ArsHelper;
import com.kd.arsHelpers.HelperContext;
import com.kd.arsHelpers.SimpleEntry;

import java.util.Hashtable;

public class SimpleEntrySubmission {

    static public String SERVERNAME = "arserver3.example";
    static public String USERNAME = "Demo";
    static public String PASSWORD = "";
    
    static public int SERVER_PORT = 0;

    static public String SUBMIT_TO_FORM = "K2_TEST_V7API";

    static public String QUALIFIER = "";

    static public String FIELD1_ID = "8";
    static public String FIELD1_VALUE = "TEST SELECTION FIELD";

    static public String FIELD2_ID = "536870913";
    static public String FIELD2_VALUE = "100";

    static public String FIELD3_ID = "7";
    static public String FIELD3_VALUE = "3";
    
    public static void main(String argv[]) {
        try {
            SimpleEntrySubmission submission = new SimpleEntrySubmission();
            submission.runProcess(argv);
        } catch (Exception e) {
            System.out.println("Caught Exception" + e);
        }
    }

    public void runProcess(String argv[]) throws Exception {
    	HelperContext hc =  new HelperContext(USERNAME, PASSWORD, SERVERNAME, SERVER_PORT, 0);
    	// Impersonation is set on the context before the helper is built from it, so the helper's
    	// calls use this context with the impersonated user.
    	hc.setImpersonatedUser("reporter");
    	// Create an helper object
    	ArsHelper helper = new ArsHelper(hc, SUBMIT_TO_FORM);
        
        // Create a blank entry for the form
        SimpleEntry baseEntry = new SimpleEntry();
        baseEntry.setSchemaName(SUBMIT_TO_FORM);
        // The table is created before any field is set, so the three values below go into this new
        // entry's empty table.
        baseEntry.setEntryItems(new Hashtable<>());
        
        // FIELD 1
        baseEntry.setEntryFieldValue(FIELD1_ID, FIELD1_VALUE);

        // FIELD 2
        baseEntry.setEntryFieldValue(FIELD2_ID, FIELD2_VALUE);
        
        //FIELD 3
        baseEntry.setEntryFieldValue(FIELD3_ID, FIELD3_VALUE);
        
        // Create or modify the entry and get back its entry id
        try {
            String entryID = helper.doSetSimpleEntry(baseEntry, true);
            System.out.println("Created/Modified Entry.  Form:  " + SUBMIT_TO_FORM +" ID:  "+entryID);
        } finally {
            // Logout goes through the context the helper was built from, also when the save
            // throws; the exception still propagates to main.
            hc.logout();
        }
    }
}
