/*
 * Writes one entry holding every field type to K2_TEST_V7API, reads it back through ArsHelper and
 * checks how each value comes back as text: times shifted by the context's offset, diaries joined
 * under headers, selections by name, and dates with years before 1. saveAndRead links the create
 * to the read through the id that the create returns.
 */
package com.kd.arsHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.remedy.arsys.api.Value;

import org.junit.Test;

public class FieldTypesTest {
    private static final String FORM = "K2_TEST_V7API";

    private static SimpleEntry saveAndRead(ArsHelper helper, SimpleEntry entry) throws Exception {
        return helper.doGetSimpleEntry(helper.doSetSimpleEntry(entry, true));
    }

    @Test
    public void writesAndReadsEveryFieldType() throws Exception {
        HelperContext context = new HelperContext("Demo", "", "arserver", 0, 0);
        // 300 minutes west, so this context shows times five hours earlier, as the KS_SRV_Helper
        // check below proves.
        context.setTimezoneOffset(300);
        ArsHelper helper = new ArsHelper(context, FORM);
        Value attachment = new Value("attached");
        SimpleEntry entry = new SimpleEntry(FORM, null);
        entry.setEntryFieldValue("7", "Rejected");
        entry.setEntryFieldValue("536870913", "42");
        entry.setEntryFieldValue("536870914", "2024-02-29");
        // A time of day given in seconds: 3723 is 1 h 2 min 3 s, which reads back as 01:02:03.
        entry.setEntryFieldValue("536870915", "3723");
        entry.setEntryFieldValue("536870916", "first note");
        entry.setEntryFieldValue("536870917", "High");
        // The attachment goes in as a Value object, and the read must return that very object.
        entry.setEntryFieldValue("536870918", attachment);
        entry.setEntryFieldValue("536870919", "2.5");
        SimpleEntry stored = saveAndRead(helper, entry);

        SimpleEntry update = new SimpleEntry(FORM, stored.getEntryId());
        update.setEntryFieldValue("536870916", "second note");
        // Writing null clears the integer, which then reads as an empty string.
        update.setEntryFieldValue("536870913", (String) null);
        helper.doSetSimpleEntry(update);
        SimpleEntry read = helper.doGetSimpleEntry(stored.getEntryId());

        assertEquals("Rejected", read.getEntryFieldValue("7"));
        assertEquals("", read.getEntryFieldValue("536870913"));
        assertEquals("2024-02-29", read.getEntryFieldValue("536870914"));
        assertEquals("01:02:03", read.getEntryFieldValue("536870915"));
        // Each diary save adds an entry headed by its time and its user, so the field reads back
        // as both notes, oldest first, each under its own "time -- Demo" line.
        assertTrue(read.getEntryFieldValue("536870916"), read.getEntryFieldValue("536870916").matches(
                "\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d -- Demo\nfirst note\n[^\n]+ -- Demo\nsecond note\n"));
        assertEquals("High", read.getEntryFieldValue("536870917"));
        assertSame(attachment, read.getEntryFieldValueObject("536870918"));
        assertEquals("2.5", read.getEntryFieldValue("536870919"));
        assertEquals("DATE", read.getEntryFieldType("536870914"));

        ArsHelper helperForm = new ArsHelper(context, "KS_SRV_Helper");
        SimpleEntry timed = new SimpleEntry("KS_SRV_Helper", null);
        timed.setEntryFieldValue("750000201", "11/14/2023 22:13:20");
        // Written as 22:13:20, the value reads back as 17:13:20, five hours earlier, so only the
        // read applies the 300 minute offset.
        assertEquals("11/14/2023 17:13:20", saveAndRead(helperForm, timed).getEntryFieldValue("750000201"));
        helperForm.setIncludeStatusHistory(true);
        SimpleEntry withHistory = helperForm.doGetSimpleEntry("000000000000010");
        // Status history has no value on entry 10, yet it is listed as a CHAR field and reads as
        // empty text.
        assertEquals("", withHistory.getEntryFieldValue("15"));
        assertEquals("CHAR", withHistory.getEntryFieldType("15"));
    }

    @Test
    public void readsAJoinEntryById() throws Exception {
        ArsHelper helper = new ArsHelper(new HelperContext("K2", "", "arserver", 0, 0), "K2_TEST_V7API_JOIN");
        // A join entry is addressed by its two member ids joined with a bar.
        SimpleEntry entry = helper.doGetSimpleEntry("000000000000001|000000000000002");
        assertEquals("joined", entry.getEntryFieldValue("8"));
        assertEquals("5", entry.getEntryFieldValue("536870913"));
    }

    @Test
    public void writesAndReadsDatesBeforeChrist() throws Exception {
        ArsHelper helper = new ArsHelper(new HelperContext("Demo", "", "arserver", 0, 0), FORM);
        // Years of 0 and below must come back exactly as they were written.
        for (String date : new String[] {"0000-03-15", "-0001-12-31", "-0043-03-15"}) {
            SimpleEntry entry = new SimpleEntry(FORM, null);
            entry.setEntryFieldValue("536870914", date);
            assertEquals(date, saveAndRead(helper, entry).getEntryFieldValue("536870914"));
        }
    }

    @Test
    public void customSelectionsAreWrittenAsNumbersAndReadAsNames() throws Exception {
        HelperContext context = new HelperContext("Demo", "", "arserver", 0, 0);
        ArsHelper helper = new ArsHelper(context, FORM);
        SimpleEntry entry = new SimpleEntry(FORM, null);
        entry.setEntryFieldValue("536870917", "Medium");
        String id = helper.doSetSimpleEntry(entry, true);
        // Read raw through ArsPrecisionHelper, the name Medium turns out to be stored as the
        // number 20.
        assertEquals("20", new ArsPrecisionHelper(context).getFieldValue(FORM, "'1' = \"" + id + "\"", "536870917"));
        SimpleEntry byNumber = new SimpleEntry(FORM, id);
        byNumber.setEntryFieldValue("536870917", "30");
        helper.doSetSimpleEntry(byNumber);
        assertEquals("High", helper.doGetSimpleEntry(id).getEntryFieldValue("536870917"));
    }
}
