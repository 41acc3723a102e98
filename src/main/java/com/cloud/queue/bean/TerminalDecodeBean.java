/*
 * Response describing the terminal's decode capability: a resolution string and a frame rate in
 * one Data object.
 */
package com.cloud.queue.bean;

/**
 * 终端解码能力：支持的分辨率与帧率
 */

public class TerminalDecodeBean extends CyberBaseBean {

    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {

        private String Resolution;
        /**
         * 0 when the key is absent, the int default.
         */
        private int FrameRate;

        public String getResolution() {
            return Resolution;
        }

        public int getFrameRate() {
            return FrameRate;
        }
    }
}
