/*
 * Holds a queue result by adding a DataBean to what CyberQueueBean inherits from CyberBaseBean;
 * the DataBean holds a zone code, an edge code, an app ID and a queue flag, with plain accessors
 * only.
 */
package com.cloud.queue.bean;

/**
 * 排队Bean
 */

public class CyberQueueBean extends CyberBaseBean{

    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public static class DataBean {

        private String CyberZoneCode;
        /**
         * This is an int, like EdgeID in CyberEdgeBean entries, so the two compare directly; it
         * defaults to 0 when unset.
         */
        private int CyberEdgeCode;
        private String AppID;
        /**
         * This is kept as a string, and no allowed values are checked here.
         */
        private String QueueFlag;

        public String getCyberZoneCode() {
            return CyberZoneCode;
        }

        public void setCyberZoneCode(String CyberZoneCode) {
            this.CyberZoneCode = CyberZoneCode;
        }

        public int getCyberEdgeCode() {
            return CyberEdgeCode;
        }

        public void setCyberEdgeCode(int CyberEdgeCode) {
            this.CyberEdgeCode = CyberEdgeCode;
        }

        public String getAppID() {
            return AppID;
        }

        public void setAppID(String AppID) {
            this.AppID = AppID;
        }

        public String getQueueFlag() {
            return QueueFlag;
        }

        public void setQueueFlag(String QueueFlag) {
            this.QueueFlag = QueueFlag;
        }
    }
}
