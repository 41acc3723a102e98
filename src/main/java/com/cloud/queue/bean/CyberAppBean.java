/*
 * Response of the app info request: the common result fields plus a single Data object carrying
 * the app code and the NeedSdkTransHandle flag, with field names matching the JSON keys.
 */
package com.cloud.queue.bean;

/**
 * 应用信息
 */

public class CyberAppBean extends CyberBaseBean {

    /**
     * Stays null when the response carries no Data object.
     */
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {

        private String AppCode;
        private boolean NeedSdkTransHandle;

        public String getAppCode() {
            return AppCode;
        }

        public boolean isNeedSdkTransHandle() {
            return NeedSdkTransHandle;
        }
    }
}
