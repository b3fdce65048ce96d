/*
 * Checks FormCache, which holds form definitions read through one HelperContext and hands back the
 * same Form object until clear() is called. Also checks that ArsHelper and ArsPrecisionHelper take
 * their field definitions from a cache given to one helper or set for all helpers.
 */
package com.kd.arsHelpers.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.kd.arsHelpers.ArsHelper;
import com.kd.arsHelpers.ArsPrecisionHelper;
import com.kd.arsHelpers.HelperContext;

import java.util.Arrays;

import org.junit.Test;

public class FormCacheTest {
    private static final String SURVEY = "KS_SRV_CustomerSurvey_base";

    private static FormCache cache() throws Exception {
        return new FormCache(new HelperContext("K2", "", "arserver", 0, 0));
    }

    @Test
    public void servesAFormFromTheCacheUntilCleared() throws Exception {
        FormCache cache = cache();
        Form form = cache.getForm(SURVEY);
        assertSame(form, cache.getForm(SURVEY));
        cache.clear();
        assertNotSame(form, cache.getForm(SURVEY));
        assertNotSame(form, cache.retrieveForm(SURVEY));
        // The cached definition lists status history field 15, and getFields follows ascending id
        // order, so index 6 is field 8.
        assertEquals("[1, 2, 3, 5, 6, 7, 8, 15]", Arrays.toString(form.getFieldIds()));
        assertEquals("8", form.getFields()[6].getFieldID().toString());
    }

    @Test
    public void givesTheLengthLimitOfCharacterFieldsOnly() throws Exception {
        Form form = cache().getForm("K2_TEST_V7API");
        assertEquals(Integer.valueOf(254), form.getFieldLimit("8"));
        // Only character fields have a length limit; other types give 0, and an unknown field
        // gives null.
        assertEquals(Integer.valueOf(0), form.getFieldLimit("536870913"));
        assertNull(form.getFieldLimit("99"));
    }

    @Test
    public void helpersTakeTheirFieldsFromACache() throws Exception {
        FormCache cache = cache();
        // getFieldMap hands out the cache's own map, so removing field 8 changes what every helper
        // using this cache sees.
        cache.getForm(SURVEY).getFieldMap().remove("8");
        HelperContext context = new HelperContext("K2", "", "arserver", 0, 0);
        ArsHelper helper = new ArsHelper(context, SURVEY);
        helper.setLocalCache(cache);
        // Eight cached fields, minus field 8 and minus status history field 15 (which getFieldList
        // leaves out by default), leave 6.
        assertEquals(6, helper.getFieldList().length);
        ArsPrecisionHelper precision = new ArsPrecisionHelper(context);
        precision.setLocalCache(cache);
        assertEquals("", precision.getFirstSimpleEntry(SURVEY, "").getEntryFieldValue("8"));
        try {
            ArsHelper.setGlobalFormCache(cache);
            ArsPrecisionHelper.setGlobalFormCache(cache);
            assertEquals(6, new ArsHelper(context, SURVEY).getFieldList().length);
            assertEquals("", new ArsPrecisionHelper(context).getFirstSimpleEntry(SURVEY, "").getEntryFieldValue("8"));
        } finally {
            ArsHelper.setGlobalFormCache(null);
            ArsPrecisionHelper.setGlobalFormCache(null);
        }
        assertEquals("blah", new ArsPrecisionHelper(context).getFirstSimpleEntry(SURVEY, "").getEntryFieldValue("8"));
    }
}
