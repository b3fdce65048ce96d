/*
 * Checks the static helpers in Utils and VersionUtils: time decoding, zero padding, data type
 * names and numbers, and time zone offsets, plus selection lookups against the server.
 */
package com.kd.arsHelpers.utils;

import static org.junit.Assert.assertEquals;

import com.kd.arsHelpers.ArsHelper;
import com.kd.arsHelpers.HelperContext;
import com.remedy.arsys.api.DataType;
import com.remedy.arsys.api.EntryItem;
import com.remedy.arsys.api.EnumLimitInfo;
import com.remedy.arsys.api.FieldID;
import com.remedy.arsys.api.Value;

import java.util.Date;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void decodesAndEncodesValues() throws Exception {
        assertEquals("11/14/2023 22:13:20", Utils.decodeTime("1700000000"));
        // Epoch seconds are decoded without any zone shift, so 60 becomes 00:01:00.
        assertEquals("00:01:00", Utils.decodeTime("60", "HH:mm:ss"));
        assertEquals(new Date(1000L).toString(), Utils.decodeTime(1000L));
        assertEquals("007", Utils.padZeros(7, 3));
        // Padding never cuts: 1234 keeps all four digits even though a width of 2 is asked.
        assertEquals("1234", Utils.padZeros(1234, 2));
        assertEquals("TIME_OF_DAY", Utils.decodeDataType(14));
        assertEquals("UnKnown Type", Utils.decodeDataType(99));
        assertEquals(11, Utils.encodeDataType("ATTACHMENT"));
        assertEquals(0, Utils.encodeDataType("NONE"));
        for (int type = 12; type <= 14; type++)
            assertEquals(type, Utils.encodeDataType(Utils.decodeDataType(type)));
        assertEquals("VERSION_70", VersionUtils.getApiVersion());
        assertEquals(7.0, VersionUtils.getApiVersionNumber(), 0.0);

        ArsHelper helper = new ArsHelper(new HelperContext("K2", "", "arserver", 0, 0), "K2_TEST_V7API");
        // Field 536870917 uses a custom selection list in which 20 maps to Medium; on field 7, 4
        // maps to Closed.
        EnumLimitInfo priority = Utils.loadEnumInfo(helper, "K2_TEST_V7API", "536870917");
        assertEquals(EnumLimitInfo.CUSTOM, priority.getEnumListStyle());
        assertEquals("Medium", Utils.getSelectionValue(helper, "K2_TEST_V7API",
                new EntryItem(new FieldID(536870917), new Value("20", DataType.ENUM))));
        assertEquals("Closed", Utils.getSelectionValue(helper, "K2_TEST_V7API",
                new EntryItem(new FieldID(7), new Value("4", DataType.ENUM))));
    }

    @Test
    public void decodesTimeShiftedByTheOffset() {
        // The offset is in minutes west of UTC: 300 takes five hours off 22:13:20, and -330 adds
        // five and a half hours, going past midnight to 03:43:20.
        assertEquals("11/14/2023 17:13:20", Utils.decodeTime("1700000000", "MM/dd/yyyy HH:mm:ss", 300));
        assertEquals("11/15/2023 03:43:20", Utils.decodeTime("1700000000", "MM/dd/yyyy HH:mm:ss", -330));
    }

    @Test
    public void formatsWestOffsetsNegativeAndEastOffsetsPositive() {
        // The sign flips: a west offset of 300 minutes formats as -05:00, and zero formats as
        // +00:00.
        assertEquals("-05:00", Utils.formatTzOffset(300));
        assertEquals("+05:30", Utils.formatTzOffset(-330));
        assertEquals("+00:00", Utils.formatTzOffset(0));
    }
}
