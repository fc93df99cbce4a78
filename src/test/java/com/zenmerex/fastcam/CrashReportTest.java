/*
 * Sends a handled exception through ACRA under Robolectric and checks the mail draft intent that
 * comes out. The test first boots the app and MainActivity, then drains every activity start they
 * caused. It reports the exception and polls the main looper and the started activities until an
 * ACTION_SENDTO intent shows up. Last, it checks the address, the subject and the body: ACRA's
 * default mail fields in order, the stack trace, and a closing memory class line.
 */
package com.zenmerex.fastcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * A crash goes through ACRA, started by the Application the manifest names, to the mail draft of
 * CrashMailSender that MainActivity registers.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashReachesAcraWhichOpensMailDraft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FastCamApplication);
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowApplication shadowApp = shadowOf(app);
        // Clearing the start-up intents first means the polling loop below only sees what the
        // crash report starts.
        while (shadowApp.getNextStartedActivity() != null) {
            // drop what the start-up itself opened
        }

        ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));

        // ACRA sends from its own thread.
        Intent mail = null;
        // At most 200 rounds, sleeping 50 ms only when nothing was started, so the wait is bounded
        // at about 10 seconds. Intents that are not mail drafts are skipped without sleeping.
        // Idling the main looper runs whatever the sending thread posts back to it.
        for (int i = 0; i < 200 && mail == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && Intent.ACTION_SENDTO.equals(next.getAction())) {
                mail = next;
            } else if (next == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("no mail draft", mail);
        String address = app.getString(R.string.email_address);
        assertEquals("mailto:" + address, mail.getDataString());
        assertArrayEquals(new String[] {address}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("com.zenmerex.fastcam - Crash Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        String[] lines = body.split("\n");
        // No fields are configured, so ACRA's default mail fields come, in their order.
        ReportField[] fields = ACRAConstants.DEFAULT_MAIL_REPORT_FIELDS;
        // at is never reset, so each field must appear at or after the line where the previous one
        // matched. This checks their order as well as their presence.
        int at = 0;
        for (ReportField field : fields) {
            while (at < lines.length && !lines[at].startsWith(field + "=")) {
                at++;
            }
            assertTrue(field + " missing: " + body, at < lines.length);
        }
        assertTrue(body, body.contains("STACK_TRACE=java.lang.IllegalStateException: boom"));
        // The memory class line must come after every ACRA field and close the body with a
        // newline.
        assertTrue(body, body.endsWith("Memory class: " + MemoryUtils.getLargeMemoryClass(app) + "\n"));
    }
}
