/*
 * Runs the helperSample programs and checks what they print, capturing System.out while each one
 * runs.
 */
package com.kd.helperSample;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kd.arsHelpers.ArsHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SamplesTest {
    /**
     * Lets a lambda throw checked exceptions, which Runnable would not allow.
     */
    interface Sample {
        void run() throws Exception;
    }

    static String output(Sample sample) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush is on, so everything the sample printed is already in the buffer when it is
        // read.
        System.setOut(new PrintStream(captured, true));
        try {
            sample.run();
        } finally {
            // Restored in finally, so a failing sample does not leave later tests printing into
            // the buffer.
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void simpleEntryCallerReadsAndListsEntries() throws Exception {
        assertTrue(output(() -> SimpleEntryCaller.main(new String[0])).endsWith("KSR000000002235\n"));
        String listed = output(() -> new SimpleEntryCaller().runProcess(new String[0]));
        assertTrue(listed, listed.contains("The list contains 2 entries"));
    }

    @Test
    public void simpleEntrySubmissionCreatesAnEntryAsReporter() throws Exception {
        String printed = output(() -> SimpleEntrySubmission.main(new String[0]));
        assertTrue(printed, printed.matches("Created/Modified Entry\\.  Form:  K2_TEST_V7API ID:  \\d{15}\n"));
    }

    @Test
    public void dateTimeTesterSavesTheDateTime() throws Exception {
        String printed = output(() -> DateTimeTester.main(new String[0]));
        assertTrue(printed, printed.startsWith("Setting Date/Time Field1 to: "));
        assertFalse(printed, printed.contains("Exception"));
        // The value now stored on entry 10 must be the one the program said it was setting.
        String saved = new ArsHelper("Demo", "", "arserver", "KS_SRV_Helper").doGetSimpleEntry("000000000000010")
                .getEntryFieldValue("750000201");
        assertTrue(saved, saved.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d")
                && printed.startsWith("Setting Date/Time Field1 to: " + saved + " for Request Id: 000000000000010"));
    }
}
