/*
 * Carries terminal net-test settings: a user code, a test type and a terminal type ID with a list
 * of NetTestDataBean entries. Each entry holds an edge ID, a zone code, a server address, a test
 * time and a round-trip time. EdgeID, CyberZoneCode and TestTime share names and types with the
 * fields of CyberEdgeBean entries.
 */
package com.cloud.queue.bean;

import java.util.List;

/**
 * 设置终端参数
 */

public class TerminalNetSetBean {

    private String UserCode;
    private String NetTestType;
    private String TermTypeID;
    /**
     * This is null until set; the setter keeps the given list itself, not a copy.
     */
    private List<NetTestDataBean> NetTestData;

    public String getUserCode() {
        return UserCode;
    }

    public void setUserCode(String UserCode) {
        this.UserCode = UserCode;
    }

    public String getNetTestType() {
        return NetTestType;
    }

    public void setNetTestType(String NetTestType) {
        this.NetTestType = NetTestType;
    }

    public String getTermTypeID() {
        return TermTypeID;
    }

    public void setTermTypeID(String TermTypeID) {
        this.TermTypeID = TermTypeID;
    }

    public List<NetTestDataBean> getNetTestData() {
        return NetTestData;
    }

    public void setNetTestData(List<NetTestDataBean> NetTestData) {
        this.NetTestData = NetTestData;
    }

    public static class NetTestDataBean {

        private int EdgeID;
        private String CyberZoneCode;
        private String ServerAddr;
        private String TestTime;
        /**
         * This defaults to 0 when unset, so a missing value cannot be told apart from a measured
         * 0.
         */
        private int Rtt;

        public int getEdgeID() {
            return EdgeID;
        }

        public void setEdgeID(int EdgeID) {
            this.EdgeID = EdgeID;
        }

        public String getCyberZoneCode() {
            return CyberZoneCode;
        }

        public void setCyberZoneCode(String CyberZoneCode) {
            this.CyberZoneCode = CyberZoneCode;
        }

        public String getServerAddr() {
            return ServerAddr;
        }

        public void setServerAddr(String ServerAddr) {
            this.ServerAddr = ServerAddr;
        }

        public String getTestTime() {
            return TestTime;
        }

        public void setTestTime(String TestTime) {
            this.TestTime = TestTime;
        }

        public int getRtt() {
            return Rtt;
        }

        public void setRtt(int Rtt) {
            this.Rtt = Rtt;
        }

        @Override
        public String toString() {
            // With zone "A" and Rtt 30, the result is "区域码:A;时延:30"; the edge ID, server address
            // and test time are left out.
            return "区域码:"+CyberZoneCode+";时延:"+Rtt;
        }
    }
}
