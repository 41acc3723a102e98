/*
 * Response of the service address request: one entry per service name with its base url and, for
 * some services, a network type.
 */
package com.cloud.queue.bean;

import java.util.List;

/**
 * 服务地址信息
 */

public class ServiceAddrsBean extends CyberBaseBean {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private String ServiceName;
        private String BaseUrl;
        /**
         * Missing for most services in the test data, in which case it stays null.
         */
        private String NetType;

        public String getServiceName() {
            return ServiceName;
        }

        public String getBaseUrl() {
            return BaseUrl;
        }

        public String getNetType() {
            return NetType;
        }
    }
}
