/*
 * Response of the SDK config request: a list of name/value entries such as rtt_upload_interval,
 * each value kept in its JSON type.
 */
package com.cloud.queue.bean;

import java.util.List;

/**
 * SDK配置信息
 */

public class CyberSDKInfoBean extends CyberBaseBean {

    /**
     * Null when the response has no Data array.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private String ConfigName;
        /**
         * JSON布尔值、数字或文本，按原类型保存
         */
        private Object ConfigValue;

        public String getConfigName() {
            return ConfigName;
        }

        /**
         * Callers must check the runtime type: the test config mixes a number, booleans and JSON
         * text.
         */
        public Object getConfigValue() {
            return ConfigValue;
        }
    }
}
