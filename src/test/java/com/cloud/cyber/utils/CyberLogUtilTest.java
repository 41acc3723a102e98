/*
 * Checks CyberLogUtil's two outputs under Robolectric. The first is lines written to a log file
 * under external storage, whose name carries a 24-hour hour. The second is lines sent to logcat,
 * filtered by CyberConfig's level settings and split when long. setUp moves the default time zone
 * so local time always reads 15:xx, and empties the captured logcat before each test. Both tests
 * depend on static settings, so the second puts DEBUG_MODE back when it ends.
 */
package com.cloud.cyber.utils;

import static com.caltetix.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import com.caltetix.CyberConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CyberLogUtilTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a zone where it is now past 13:00, so a 12-hour clock would name the file differently
        int utcHour = Integer.parseInt(new SimpleDateFormat("H") {{
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }}.format(new Date()));
        // Offset that turns the current UTC hour into 15: at UTC 03 it is (15-3+24)%24 = 12,
        // giving GMT+12. At UTC 20 it is 19, above 14, so GMT-5 is used instead, since zone
        // offsets stop at +14.
        int offset = (15 - utcHour + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(offset > 14 ? "GMT-" + (24 - offset) : "GMT+" + offset));
        // Logcat captured by earlier tests would otherwise show up in getLogsForTag.
        ShadowLog.clear();
    }

    @Test
    public void linesReachTheLogFileInOrderUnderA24HourName() throws Exception {
        CyberLogUtil.i("T", "first");
        CyberLogUtil.d("T", "second");
        // The false flag keeps this line out of the file, as the assertion on "not saved" checks.
        CyberLogUtil.i("T", "not saved", false);
        CyberLogUtil.e("T", "third");
        File dir = new File(Environment.getExternalStorageDirectory(), "Cyber/Log");
        // The file may be written after the calls return, so poll until exactly one file exists
        // and holds the last saved line.
        await(() -> dir.listFiles() != null && dir.listFiles().length == 1 && read(dir.listFiles()[0]).contains("T : third"));
        File file = dir.listFiles()[0];
        String text = read(file);
        // (?s) lets . cross newlines, so the pattern demands the three saved lines in call order,
        // each ending "T : message" and a newline.
        assertTrue(text, text.matches("(?s).* T : first\n.* T : second\n.* T : third\n"));
        assertFalse(text.contains("not saved"));
        // Characters 11 and 12 of the file name hold the hour. With local time at 15, a 12-hour
        // "hh" would give 03 and fail here.
        assertEquals(new SimpleDateFormat("HH").format(new Date()), file.getName().substring(11, 13));
    }

    /**
     * Any read error gives an empty string, so polling while the file is missing or half written
     * retries instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Which of i, d and e reach logcat, as "IDE" letters. */
    private static String logcat() {
        ShadowLog.clear();
        CyberLogUtil.i("L", "i");
        CyberLogUtil.d("L", "d");
        CyberLogUtil.e("L", "e");
        StringBuilder levels = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("L")) {
            // Any type other than INFO or DEBUG counts as E; only i, d and e are called here.
            levels.append(item.type == Log.INFO ? "I" : item.type == Log.DEBUG ? "D" : "E");
        }
        return levels.toString();
    }

    @Test
    public void levelRulesDecideWhatReachesLogcat() {
        // The results show that each level lets through only its own call, not everything above
        // it. DEBUG passes d but not e, and VERBOSE passes all three.
        CyberConfig.DEBUG_MODE = false;
        CyberConfig.LOG_LEVEL = CyberLogUtil.NONE;
        assertEquals("", logcat());
        CyberConfig.LOG_LEVEL = CyberLogUtil.ERROR;
        assertEquals("E", logcat());
        CyberConfig.LOG_LEVEL = CyberLogUtil.DEBUG;
        assertEquals("D", logcat());
        CyberConfig.LOG_LEVEL = CyberLogUtil.VERBOSE;
        assertEquals("IDE", logcat());
        CyberConfig.LOG_LEVEL = CyberLogUtil.INFO;
        assertEquals("I", logcat());
        CyberConfig.LOG_LEVEL = CyberLogUtil.NONE;
        // DEBUG_MODE overrides a NONE level and lets every call through.
        CyberConfig.DEBUG_MODE = true;
        assertEquals("IDE", logcat());

        ShadowLog.clear();
        StringBuilder longText = new StringBuilder();
        // 8000 characters cycling a to z make any dropped or repeated chunk change the joined
        // text.
        for (int i = 0; i < 8000; i++) {
            longText.append((char) ('a' + i % 26));
        }
        CyberLogUtil.i("Long", longText.toString(), false);
        StringBuilder joined = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Long")) {
            // At most 3500 per entry, so 8000 characters need at least three entries, for example
            // 3500, 3500 and 1000.
            assertTrue(item.msg.length() <= 3500);
            joined.append(item.msg);
        }
        assertEquals(longText.toString(), joined.toString());
        // DEBUG_MODE is static, so it is put back for the other tests.
        CyberConfig.DEBUG_MODE = false;
    }
}
