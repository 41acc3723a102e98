/*
 * Checks CyberInfoService, the singleton that sends action lines, timed delay statistics and
 * queued black-box maps to the log service at CyberConfig.LOGSERVICE_URL. Each test runs its own
 * LocalServer and takes the received bodies in order with takeLog. It sets the service URL before
 * the calls whose uploads it expects. The first test follows a statistics session from start
 * through pause to end. The second checks that entries sent while the service fails are held and
 * delivered once it recovers.
 */
package com.cloud.queue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltetix.CyberConfig;
import com.caltetix.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CyberInfoServiceTest {

    @Test
    public void actionsAndDelayStatisticsReachTheLogServiceInOrder() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/logService/v1/log", "{\"ResultCode\":0}");
            // With an empty URL these two calls send nothing the server sees, so the first body
            // taken below is the connect action.
            CyberConfig.LOGSERVICE_URL = "";
            CyberInfoService.get().uploadAction(false, "dropped", "0x1", "m");
            CyberInfoService.get().startDelayUpload();

            CyberConfig.LOGSERVICE_URL = server.url();
            CyberInfoService.get().uploadAction(false, "connect", "0x1", "fail 1");
            String action = server.takeLog();
            // A single action goes out as one line with retry count 0 and is_last_retry false.
            assertTrue(action, action.contains("ctrl=connect&") && action.contains("retcode=0x1&retMessage=fail 1&retry_num=0&is_last_retry=false"));

            // A count of 2 makes each statistics upload carry up to two entries, as the pattern
            // below shows.
            CyberConfig.DELAY_UPLOAD_COUNT = 2;
            CyberInfoService.get().startDelayUpload();
            List<String> uploads = new ArrayList<>();
            uploads.add(server.takeLog());
            uploads.add(server.takeLog());
            // Pausing the stream and then stopping add pause and end entries, and the end goes out
            // even when its batch is not full.
            CyberInfoService.get().changeStreamState(false);
            CyberInfoService.get().stopDelayUpload();
            do {
                uploads.add(server.takeLog());
            } while (!uploads.get(uploads.size() - 1).contains("ctrl=end"));

            StringBuilder ctrls = new StringBuilder();
            Set<String> times = new HashSet<>();
            for (String upload : uploads) {
                // One upload may hold several entries, each with its own time value.
                Matcher time = Pattern.compile("time=([^&]+)").matcher(upload);
                while (time.find()) {
                    times.add(time.group(1));
                }
                Matcher matcher = Pattern.compile("ctrl=(\\w+)").matcher(upload);
                List<String> entries = new ArrayList<>();
                while (matcher.find()) {
                    entries.add(matcher.group(1));
                }
                // List.toString gives "[a, b]", so each upload becomes one bracketed group in
                // ctrls.
                ctrls.append(entries).append(' ');
            }
            assertTrue(ctrls.toString(), ctrls.toString().matches(
                    "\\[start] (\\[gaming, gaming] )+(\\[gaming, pause] \\[end]|\\[pause, end]) "));
            // each entry has the time it was taken, a second apart
            assertTrue(times.toString(), times.size() > 1);
        }
    }

    @Test
    public void blackBoxEntriesWaitWhileTheLogServiceIsDown() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Every send fails with 500 until the reply is changed below.
            server.reply("/logService/v1/log", 500, "down");
            CyberConfig.LOGSERVICE_URL = server.url();
            // more than the queue holds: the last ones are dropped, none throws
            for (int i = 0; i < 105; i++) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("box", i + "");
                CyberInfoService.get().uploadLinkedMap(map);
            }
            server.reply("/logService/v1/log", "{\"ResultCode\":0}");
            // A set counts each distinct body once, so resent entries don't raise the count.
            Set<String> uploaded = new LinkedHashSet<>();
            while (!uploaded.contains("box=99")) {
                uploaded.add(server.takeLog());
            }
            // The loop stops only on a body exactly equal to box=99. By then, 100 distinct bodies
            // match the hundred entries the queue held.
            assertEquals(100, uploaded.size());
        }
    }
}
