/*
 * Parameters for one PingNet.ping call and the place its results land: the caller-supplied buffer
 * receives the raw command output and pingTime the first measured latency.
 */
package com.caltetix.utils;

/**
 * 一次ping的参数与结果
 */
public class PingNetEntity {

    private String ip;
    private int pingCount;
    private int timeOut;
    /**
     * Supplied by the caller and only appended to, so several pings can write into one shared
     * buffer.
     */
    private StringBuffer resultBuffer;
    /**
     * Starts empty rather than null because PingNet calls isEmpty on it to tell whether a time was
     * already found.
     */
    private String pingTime = "";

    /**
     * @param ip           要ping的地址
     * @param pingCount    发送次数
     * @param timeOut      最长等待秒数，0 为不限
     * @param resultBuffer 保存ping命令的输出
     */
    public PingNetEntity(String ip, int pingCount, int timeOut, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.timeOut = timeOut;
        this.resultBuffer = resultBuffer;
    }

    public String getIp() {
        return ip;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    /**
     * 如 "12.3 ms"，ping失败时为空
     */
    public String getPingTime() {
        return pingTime;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }
}
