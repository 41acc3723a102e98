package com.cloud.queue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltetix.CyberConfig;
import com.caltetix.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CyberInfoServiceTest {

    @Test
    public void actionsAndDelayStatisticsReachTheLogServiceInOrder() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/logService/v1/log", "{\"ResultCode\":0}");
            CyberConfig.LOGSERVICE_URL = "";
            CyberInfoService.get().uploadAction(false, "dropped", "0x1", "m");
            CyberInfoService.get().startDelayUpload();

            CyberConfig.LOGSERVICE_URL = server.url();
            CyberInfoService.get().uploadAction(false, "connect", "0x1", "fail 1");
            String action = server.takeLog();
            assertTrue(action, action.contains("ctrl=connect&") && action.contains("retcode=0x1&retMessage=fail 1&retry_num=0&is_last_retry=false"));

            CyberConfig.DELAY_UPLOAD_COUNT = 2;
            CyberInfoService.get().startDelayUpload();
            List<String> uploads = new ArrayList<>();
            uploads.add(server.takeLog());
            uploads.add(server.takeLog());
            CyberInfoService.get().changeStreamState(false);
            CyberInfoService.get().stopDelayUpload();
            do {
                uploads.add(server.takeLog());
            } while (!uploads.get(uploads.size() - 1).contains("ctrl=end"));

            StringBuilder ctrls = new StringBuilder();
            for (String upload : uploads) {
                Matcher matcher = Pattern.compile("ctrl=(\\w+)").matcher(upload);
                List<String> entries = new ArrayList<>();
                while (matcher.find()) {
                    entries.add(matcher.group(1));
                }
                ctrls.append(entries).append(' ');
            }
            assertTrue(ctrls.toString(), ctrls.toString().matches(
                    "\\[start] (\\[gaming, gaming] )+(\\[gaming, pause] \\[end]|\\[pause, end]) "));
        }
    }
}
