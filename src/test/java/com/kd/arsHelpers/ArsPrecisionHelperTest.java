/*
 * Checks ArsPrecisionHelper, which takes the form and the qualification on every call, against the
 * same survey data as ArsHelperTest: paged lists, first and single entries, single field values
 * and counts. Methods with Simple in their name return SimpleEntry objects or selection names; the
 * others return raw Entry objects or stored values.
 */
package com.kd.arsHelpers;

import static com.kd.arsHelpers.ArsHelperTest.SURVEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.remedy.arsys.api.Entry;
import com.remedy.arsys.api.EntryItem;

import org.junit.Test;

public class ArsPrecisionHelperTest {
    private static ArsPrecisionHelper helper() throws Exception {
        return new ArsPrecisionHelper("K2", "", "arserver");
    }

    @Test
    public void listsEntriesWithIncludedFieldsSortedAndPaged() throws Exception {
        // The sort field 7 comes back as an item after the requested fields 1 and 8, and the 1, 1
        // paging keeps only 2235, the second of the two sorted matches.
        Entry[] entries = helper().getEntryList(SURVEY, "'Short Description' = \"blah\"", new String[] {"1", "8"},
                new String[] {"7"}, 1, 1, 2);
        assertEquals(1, entries.length);
        assertEquals("KSR000000002235", entries[0].getEntryID().toString());
        EntryItem[] items = entries[0].getEntryItems();
        assertEquals("1 8 7", items[0].getFieldID() + " " + items[1].getFieldID() + " " + items[2].getFieldID());

        // An empty qualification matches all three entries and the zeros apply no paging; sorted
        // on field 1 with order 2, the highest id comes first.
        SimpleEntry[] simple = helper().getSimpleEntryList(SURVEY, "", null, new String[] {"1"}, 0, 0, 2);
        assertEquals(3, simple.length);
        assertEquals("KSR000000002237", simple[0].getEntryId());
        assertEquals("New", simple[0].getEntryFieldValue("7"));
    }

    @Test
    public void getsTheFirstEntry() throws Exception {
        assertEquals("KSR000000002236",
                helper().getFirstEntry(SURVEY, "'Status' = \"Closed\"").getEntryID().toString());
        assertEquals("survey", helper().getFirstSimpleEntry(SURVEY, "'Status' = \"New\"").getEntryFieldValue("8"));
        assertNull(helper().getFirstEntry(SURVEY, "'8' = \"none\""));
    }

    @Test
    public void getsTheSingleEntryAndRefusesASecondMatch() throws Exception {
        assertEquals("KSR000000002237", helper().getSingleSimpleEntry(SURVEY, "'8' = \"survey\"").getEntryId());
        try {
            // LIKE "b%" matches both blah entries, so the single-entry call throws.
            helper().getSingleEntry(SURVEY, "'8' LIKE \"b%\"");
            fail("no MultipleResultsException");
        } catch (MultipleResultsException expected) {
        }
    }

    @Test
    public void getsOneFieldValue() throws Exception {
        // The plain call returns the stored selection number and the Simple call returns its name.
        assertEquals("4", helper().getFieldValue(SURVEY, "'1' = \"KSR000000002236\"", "7"));
        assertEquals("Closed", helper().getSimpleFieldValue(SURVEY, "'1' = \"KSR000000002236\"", "7"));
    }

    @Test
    public void countsAllMatchesWhilePaging() throws Exception {
        assertEquals(Integer.valueOf(2), helper().getEntryCount(SURVEY, "'8' = \"blah\" AND NOT 'Status' = $NULL$"));
        Integer total = new Integer(0);
        assertEquals(1, helper().getEntryList(SURVEY, "", new String[] {"1"}, new String[] {}, 1, 2, 1, total).length);
        assertEquals(3, total.intValue());
    }
}
