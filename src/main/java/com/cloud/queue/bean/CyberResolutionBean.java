/*
 * Pairs a resolution string and a terminal type with a list of quality stands, each holding a bit
 * rate, a level and a name as strings.
 */
package com.cloud.queue.bean;

import java.util.List;

/**
 * 获取某个分辨率对应的终端类型
 */

public class CyberResolutionBean {

    private String termType;
    private String resolution;
    /**
     * This is null until set; the list is stored and returned by reference.
     */
    private List<QulityStandsBean> qulityStands;

    public String getTermType() {
        return termType;
    }

    public void setTermType(String termType) {
        this.termType = termType;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public List<QulityStandsBean> getQulityStands() {
        return qulityStands;
    }

    public void setQulityStands(List<QulityStandsBean> qulityStands) {
        this.qulityStands = qulityStands;
    }

    public static class QulityStandsBean {

        /**
         * This is kept as a string with no unit and no parsing.
         */
        private String bitRate;
        private String qulityLevel;
        private String qulityName;

        public String getBitRate() {
            return bitRate;
        }

        public void setBitRate(String bitRate) {
            this.bitRate = bitRate;
        }

        public String getQulityLevel() {
            return qulityLevel;
        }

        public void setQulityLevel(String qulityLevel) {
            this.qulityLevel = qulityLevel;
        }

        public String getQulityName() {
            return qulityName;
        }

        public void setQulityName(String qulityName) {
            this.qulityName = qulityName;
        }

        @Override
        public String toString() {
            // With bitRate "2000", level "1" and name "HD", the result is
            // "码率:2000;qulityLevel:1;name:HD".
            return "码率:" + bitRate + ";qulityLevel:" + qulityLevel + ";name:" + qulityName;
        }
    }

    @Override
    public String toString() {
        // The resolution comes first, then the terminal type, for example "1080p;tv"; the quality
        // list is left out.
        return resolution + ";" + termType;
    }
}
