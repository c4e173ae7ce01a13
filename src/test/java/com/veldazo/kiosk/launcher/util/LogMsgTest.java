/*
 * Checks LogMsg's level filter and the caller location it puts in front of each message, reading
 * the output back through ShadowLog.
 */
package com.veldazo.kiosk.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogMsgTest {
    /**
     * The level and style outlast a test, so they are put back to VERBOSE with the plain style
     * after every test.
     */
    @After
    public void resetLevel() {
        LogMsg.setLogMsgStyle(LogMsg.VERBOSE, false);
    }

    @Test
    public void logsAtOrAboveLevelTaggedWithCaller() {
        // At WARN, only w and e reach the log, while v and i are dropped. The message carries the
        // call's file and line, then the calling method, then the text wrapped in #[ ]#.
        LogMsg.setLogMsgStyle(LogMsg.WARN, false);

        LogMsg.v("T", "verbose");
        LogMsg.i("T", "info");
        LogMsg.w("T", "warn");
        LogMsg.e("T", "error");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches(
                "\\s*\\[LogMsgTest\\.java:\\d+\\]\\s+\\[logsAtOrAboveLevelTaggedWithCaller\\(\\)\\]\\s+#\\[warn\\]#"));
        assertEquals(Log.ERROR, logs.get(1).type);
    }

    @Test
    public void proguardStyleAddsStackFrameLine() {
        // The proguard style begins with a stack-frame line, " at class.method(File:line", and
        // still ends with the wrapped text. VERBOSE also lets d through.
        LogMsg.setLogMsgStyle(LogMsg.VERBOSE, true);

        LogMsg.d("P", "debug");

        String msg = ShadowLog.getLogsForTag("P").get(0).msg;
        assertTrue(msg, msg.startsWith(" at " + LogMsgTest.class.getName()
                + ".proguardStyleAddsStackFrameLine(LogMsgTest.java:"));
        assertTrue(msg, msg.endsWith("#[debug]#"));
    }
}
