/*
 * Checks HelperContext: acting as another user, group and administrator checks, connection
 * settings, and what happens when impersonation is refused or group data cannot be read. Demo is
 * an administrator, while K2 and reporter are not, as the isAdminUser and refusal checks show.
 * Each test makes a fresh context, so impersonation set in one test does not leak into another.
 */
package com.kd.arsHelpers;

import static com.kd.arsHelpers.ArsHelperTest.SURVEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.remedy.arsys.api.ARException;
import com.remedy.arsys.api.ARServerUser;

import org.junit.Test;

public class HelperContextTest {
    private static HelperContext demo() throws Exception {
        return new HelperContext("Demo", "", "arserver", 0, 0);
    }

    @Test
    public void actsAsAnotherUser() throws Exception {
        HelperContext context = demo();
        // An administrator may act as reporter without that user's password; saves then record
        // reporter in both field 2 and field 5.
        context.setImpersonatedUser("reporter");
        ArsHelper helper = new ArsHelper(context, "K2_TEST_V7API");
        SimpleEntry entry = new SimpleEntry("K2_TEST_V7API", null);
        entry.setEntryFieldValue("8", "acting");
        String id = helper.doSetSimpleEntry(entry, true);
        SimpleEntry stored = helper.doGetSimpleEntry(id);
        assertEquals("reporter", stored.getEntryFieldValue("2"));
        assertEquals("reporter", stored.getEntryFieldValue("5"));
        assertEquals(1, helper.doGetSimpleEntryList("'1' = \"" + id + "\"").size());

        // After switching to K2 with a password and saving, field 5 names K2 while field 2 still
        // names reporter, so field 2 keeps the user who created the entry.
        context.setImpersonatedUser("K2", "", null);
        SimpleEntry update = new SimpleEntry("K2_TEST_V7API", id);
        update.setEntryFieldValue("8", "changed");
        helper.doSetSimpleEntry(update);
        ArsPrecisionHelper precision = new ArsPrecisionHelper(context);
        assertEquals("K2", precision.getFieldValue("K2_TEST_V7API", "'8' = \"changed\"", "5"));
        assertEquals("reporter", precision.getFieldValue("K2_TEST_V7API", "'8' = \"changed\"", "2"));
        assertEquals(Integer.valueOf(1), precision.getEntryCount("K2_TEST_V7API", "'1' = \"" + id + "\""));
    }

    @Test
    public void checksGroupsAndAdministrators() throws Exception {
        HelperContext reporter = new HelperContext("reporter", "report", "arserver", 0, 0);
        // An array matches if the user is in any one of the listed groups.
        assertTrue(reporter.userIsMemberOfGroup(new String[] {"Support", "Nobody"}));
        assertFalse(reporter.userIsMemberOfGroup("Administrator"));
        assertTrue(reporter.userIsMemberOfGroupById("13001"));
        assertFalse(reporter.userIsMemberOfGroupById("1"));
        // Group ids are split on semicolons, and the names are joined with commas.
        assertEquals("Support,Managers", reporter.translateToGroupNames("13000;13001"));
        assertFalse(reporter.isAdminUser());
        assertTrue(demo().isAdminUser());

        HelperContext acting = demo();
        assertTrue(acting.userIsMemberOfGroup("Administrator"));
        // With reporter's password, the checks follow reporter's groups instead of Demo's:
        // Administrator no longer matches, but Managers does.
        acting.setImpersonatedUser("reporter", "report");
        assertFalse(acting.userIsMemberOfGroup("Administrator"));
        assertTrue(acting.userIsMemberOfGroup("Managers"));
        assertFalse(acting.isAdminUser());
    }

    @Test
    public void connectsWithPortsAndClientType() throws Exception {
        // The fourth and sixth arguments become the port and client type of the connection copy,
        // and a client type set afterwards still reaches the copy.
        HelperContext context = new HelperContext("Demo", "", "arserver", 2020, 390600, 4);
        assertEquals(4, context.getClientType());
        context.setClientType(5);
        ARServerUser copy = context.getContextCopy();
        assertEquals(2020, copy.getPort());
        assertEquals(5, copy.getClientType());
        // The copy taken earlier still serves queries after the context logs in and out.
        context.login();
        context.logout();
        assertNotNull(new ArsHelper(copy, SURVEY).doGetSimpleEntry("KSR000000002235"));
        assertEquals(Integer.valueOf(3), new ArsPrecisionHelper(copy).getEntryCount(SURVEY, ""));
        assertEquals(Integer.valueOf(3), new ArsPrecisionHelper("K2", "", "arserver", 2020, 0).getEntryCount(SURVEY, ""));
        assertEquals(3, new ArsHelper("K2", "", "arserver", SURVEY).doGetSimpleEntryList("").size());
        try {
            new ArsHelper("K2", "wrong", "arserver", SURVEY).login();
            fail("logged in with a wrong password");
        } catch (ARException expected) {
        }
    }

    @Test
    public void refusesToActAsAnotherUser() throws Exception {
        try {
            // K2 is not an administrator, so acting as another user without a password is refused.
            new HelperContext("K2", "", "arserver", 0, 0).setImpersonatedUser("reporter");
            fail("a user who is not an administrator acted as another");
        } catch (ARException expected) {
        }
        HelperContext context = demo();
        try {
            context.setImpersonatedUser("reporter", "wrong", null);
            fail("acted as a user with a wrong password");
        } catch (ARException expected) {
            // A refused switch leaves isImpersonating false.
            assertFalse(context.isImpersonating());
        }
    }

    @Test
    public void administratorMatchesAnyGroup() throws Exception {
        assertTrue(demo().userIsMemberOfGroup("Managers"));
        // An administrator passes every group check, even one for id 99999.
        assertTrue(demo().userIsMemberOfGroupById(new String[] {"99999"}));
    }

    @Test
    public void publicAndZeroWhenTheGroupsCannotBeRead() throws Exception {
        HelperContext context = demo();
        // Impersonating without reporter's password leaves the groups unreadable, so only Public
        // and group id 0 still match.
        context.setImpersonatedUser("reporter");
        assertTrue(context.userIsMemberOfGroup("Public"));
        assertFalse(context.userIsMemberOfGroup("Managers"));
        assertTrue(context.userIsMemberOfGroupById("0"));
    }

    @Test
    public void translatesAnUnknownGroupIdToItself() throws Exception {
        // An id with no known group, such as 99, appears as its number in the output.
        assertEquals("Support,99", demo().translateToGroupNames("13000;99"));
    }
}
