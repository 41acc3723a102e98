/*
 * Holds an edge-node list result: a result code and description, plus a DataBean with a tenant ID
 * and a list of EdgeListBean entries. Each entry carries an edge ID, a zone code, three test
 * addresses, a net type, a ping value and a test time. Only the two toString methods hold logic
 * beyond plain get and set. Nothing sets Data or EdgeList in advance, so both stay null until
 * their setters are called.
 */
package com.cloud.queue.bean;

import java.util.List;

/**
 * 接入节点信息
 */

public class CyberEdgeBean {

    /**
     * An int field defaults to 0 when it is never set, so an unset code reads the same as a code
     * of 0.
     */
    private int ResultCode;
    private String Description;
    /**
     * This is null until setData is called, so callers reaching getData().getEdgeList() must check
     * both levels.
     */
    private DataBean Data;

    public int getResultCode() {
        return ResultCode;
    }

    public void setResultCode(int ResultCode) {
        this.ResultCode = ResultCode;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public static class DataBean {

        private String TenantID;
        /**
         * The setter stores the list it is given and the getter returns that same list, so changes
         * made through either reference show up here.
         */
        private List<EdgeListBean> EdgeList;

        public String getTenantID() {
            return TenantID;
        }

        public void setTenantID(String TenantID) {
            this.TenantID = TenantID;
        }

        public List<EdgeListBean> getEdgeList() {
            return EdgeList;
        }

        public void setEdgeList(List<EdgeListBean> EdgeList) {
            this.EdgeList = EdgeList;
        }

        public static class EdgeListBean {

            private int EdgeID;
            private String EdgeName;
            private String CyberZoneCode;
            private String NetStandTestAddr;
            private String NetQuickTestAddr;
            private String MultiNetPingAddr;
            private String NetType;
            /**
             * This defaults to 0 when unset; toString prints it in brackets followed by "ms".
             */
            private int ping_value;
            /**
             * This is kept as a string, and no format is checked.
             */
            private String TestTime;


            public String getMultiNetPingAddr() {
                return MultiNetPingAddr;
            }

            public void setMultiNetPingAddr(String multiNetPingAddr) {
                MultiNetPingAddr = multiNetPingAddr;
            }

            public String getNetType() {
                return NetType;
            }

            public void setNetType(String netType) {
                NetType = netType;
            }

            public String getTestTime() {
                return TestTime;
            }

            public void setTestTime(String testTime) {
                TestTime = testTime;
            }

            public int getPing_value() {
                return ping_value;
            }

            public void setPing_value(int ping_value) {
                this.ping_value = ping_value;
            }

            public int getEdgeID() {
                return EdgeID;
            }

            public void setEdgeID(int EdgeID) {
                this.EdgeID = EdgeID;
            }

            public String getEdgeName() {
                return EdgeName;
            }

            public void setEdgeName(String EdgeName) {
                this.EdgeName = EdgeName;
            }

            public String getCyberZoneCode() {
                return CyberZoneCode;
            }

            public void setCyberZoneCode(String CyberZoneCode) {
                this.CyberZoneCode = CyberZoneCode;
            }

            public String getNetStandTestAddr() {
                return NetStandTestAddr;
            }

            public void setNetStandTestAddr(String NetStandTestAddr) {
                this.NetStandTestAddr = NetStandTestAddr;
            }

            public String getNetQuickTestAddr() {
                return NetQuickTestAddr;
            }

            public void setNetQuickTestAddr(String NetQuickTestAddr) {
                this.NetQuickTestAddr = NetQuickTestAddr;
            }

            @Override
            public String toString() {
                // With zone "A", ID 3, ping 25, time "t", type "x" and quick address "q", the
                // result is "CyberZoneCode:A;CyberEdgeID:3 (25) ms ;pingtime:t;netType:x;ip:q".
                // The ip label prints the quick test address, not the standard or multi-net one,
                // and unset strings print as "null".
                return "CyberZoneCode:"+CyberZoneCode+";"+"CyberEdgeID:"+EdgeID+" ("+ping_value+") ms ;pingtime:"+TestTime +";netType:"+NetType+";ip:"+getNetQuickTestAddr();
            }
        }
    }
}
