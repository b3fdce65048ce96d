/*
 * Checks ArsHelper against a server named arserver that holds three fixed survey entries and a
 * writable KS_SRV_Helper form. Each test builds its own helper through helper(), so settings such
 * as the record limit or status history never carry over from one test to another. The write test
 * adds a new entry to KS_SRV_Helper on every run.
 */
package com.kd.arsHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.remedy.arsys.api.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ArsHelperTest {
    static final String SURVEY = "KS_SRV_CustomerSurvey_base";

    /**
     * Logs in as Demo with an empty password; as HelperContextTest shows, the fourth argument
     * becomes the port, so it is 0 here.
     */
    static ArsHelper helper(String form) throws Exception {
        return new ArsHelper(new HelperContext("Demo", "", "arserver", 0, 0), form);
    }

    /**
     * Reduces entries to their request ids in list order, so one assertEquals checks both which
     * entries matched and how they were sorted.
     */
    static List<String> ids(List<SimpleEntry> entries) {
        List<String> ids = new ArrayList<String>();
        for (SimpleEntry entry : entries) {
            ids.add(entry.getEntryId());
        }
        return ids;
    }

    @Test
    public void queriesByFieldNamesSortedAndLimited() throws Exception {
        ArsHelper helper = helper(SURVEY);
        // Sorting on field 7 puts 2236, which is Closed, before 2235, which is Assigned, even
        // though its id is higher.
        List<SimpleEntry> blah = helper.doGetSimpleEntryList("'Short Description' = \"blah\"", new String[] {"7"}, 2);
        assertEquals(Arrays.asList("KSR000000002236", "KSR000000002235"), ids(blah));
        assertEquals("Closed", blah.get(0).getEntryFieldValue("7"));
        // Once set, the record limit cuts the two New or Closed matches, 2237 and 2236, down to
        // the first one in sort order.
        helper.setMaxRecords(1);
        assertEquals(Arrays.asList("KSR000000002237"),
                ids(helper.doGetSimpleEntryList("'Status' = \"New\" OR 'Status' = \"Closed\"", new String[] {"1"}, 2)));
    }

    @Test
    public void readsOneEntryById() throws Exception {
        SimpleEntry entry = helper(SURVEY).doGetSimpleEntry("KSR000000002235");
        assertEquals("KSR000000002235", entry.getEntryId());
        assertEquals("blah", entry.getEntryFieldValue("8"));
        assertEquals("Assigned", entry.getEntryFieldValue("7"));
        // An id with no entry gives null rather than an exception.
        assertNull(helper(SURVEY).doGetSimpleEntry("KSR000000009999"));
    }

    @Test
    public void createsAndUpdatesAnEntry() throws Exception {
        ArsHelper helper = helper("KS_SRV_Helper");
        SimpleEntry entry = new SimpleEntry("KS_SRV_Helper", null);
        entry.setEntryFieldValue("8", "created");
        entry.setEntryFieldValue("7", "Fixed");
        entry.setEntryFieldValue("750000201", "11/14/2023 22:13:20");
        // With true, the call returns the new entry's id, which is 15 characters long; the
        // one-argument form used for the update returns a success flag.
        String id = helper.doSetSimpleEntry(entry, true);
        assertEquals(15, id.length());

        SimpleEntry update = new SimpleEntry("KS_SRV_Helper", id);
        // A selection may also be written by its number: 4 is stored and then read back as the
        // name Closed.
        update.setEntryFieldValue("7", "4");
        assertTrue(helper.doSetSimpleEntry(update));

        SimpleEntry stored = helper.doGetSimpleEntry(id);
        assertEquals("created", stored.getEntryFieldValue("8"));
        assertEquals("Closed", stored.getEntryFieldValue("7"));
        assertEquals("11/14/2023 22:13:20", stored.getEntryFieldValue("750000201"));
        // Field 2 was never set, so the server fills it with the login user, Demo.
        assertEquals("Demo", stored.getEntryFieldValue("2"));
    }

    @Test
    public void listsFieldsWithStatusHistoryOnlyWhenIncluded() throws Exception {
        ArsHelper helper = helper(SURVEY);
        assertEquals("[1, 2, 3, 5, 6, 7, 8]", fieldIds(helper.getFieldList()));
        helper.setIncludeStatusHistory(true);
        assertEquals("[1, 2, 3, 5, 6, 7, 8, 15]", fieldIds(helper.getFieldList()));
    }

    private static String fieldIds(Field[] fields) {
        List<String> ids = new ArrayList<String>();
        for (Field field : fields) {
            ids.add(field.getFieldID().toString());
        }
        return ids.toString();
    }

    @Test
    public void badQualificationGivesNull() throws Exception {
        // A qualification that does not parse and one that names an unknown field both make the
        // list call return null instead of throwing.
        assertNull(helper(SURVEY).doGetSimpleEntryList("'Short Description' = "));
        assertNull(helper(SURVEY).doGetSimpleEntryList("'No Such Field' = \"blah\""));
    }

    @Test
    public void unknownSelectionNameFailsTheSave() throws Exception {
        SimpleEntry entry = new SimpleEntry("KS_SRV_Helper", null);
        entry.setEntryFieldValue("7", "Pending");
        try {
            helper("KS_SRV_Helper").doSetSimpleEntry(entry);
            fail("saved an unknown selection");
        } catch (Exception e) {
            // The save throws instead of storing the name, and the test pins the exact message,
            // field id included.
            assertEquals("Selection value [Pending] is not valid for FieldID:7", e.getMessage());
        }
    }
}
