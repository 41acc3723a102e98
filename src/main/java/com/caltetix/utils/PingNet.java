/*
 * Runs the system ping command built from a PingNetEntity, copies every output line into the
 * entity's buffer, and takes the latency from the first line that matches time=… ms or time<… ms.
 * The entity is both input and output and is returned as passed in. Errors are only logged,
 * leaving pingTime empty for the caller to check.
 */
package com.caltetix.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 调用设备的 ping 命令测量时延
 */
public class PingNet {

    private static final String TAG = "CyberSDK";
    /**
     * Matches both "time=12.3 ms" and "time<1 ms"; group 1 holds only the number, and " ms" is
     * appended again when it is stored, giving "12.3 ms".
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("time[=<]\\s*([0-9.]+)\\s*ms");

    /**
     * 执行 ping，输出写入 entity 的 buffer，并从第一条回复中读出时延
     */
    public static PingNetEntity ping(PingNetEntity entity) {
        List<String> command = new ArrayList<>();
        command.add("ping");
        command.add("-c");
        command.add(String.valueOf(entity.getPingCount()));
        // A timeout of 0 or below omits -w, so no deadline is passed to ping.
        if (entity.getTimeOut() > 0) {
            command.add("-w");
            command.add(String.valueOf(entity.getTimeOut()));
        }
        command.add(entity.getIp());
        Process process = null;
        try {
            // Merging stderr into stdout puts error messages into the buffer too, and lets the
            // single reader drain all output so the process can't stall on a full error pipe.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                entity.getResultBuffer().append(line).append("\n");
                Matcher matcher = TIME_PATTERN.matcher(line);
                // The isEmpty check keeps only the first reply's time; later matches, and any time
                // already set before the call, are not overwritten.
                if (entity.getPingTime().isEmpty() && matcher.find()) {
                    entity.setPingTime(matcher.group(1) + " ms");
                }
            }
            process.waitFor();
        } catch (Exception e) {
            Log.e(TAG, "ping " + entity.getIp() + " error:" + e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return entity;
    }
}
