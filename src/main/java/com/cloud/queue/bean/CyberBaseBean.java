/*
 * ResultCode and Description, the fields shared by every response bean that extends this class;
 * names match the JSON keys.
 */
package com.cloud.queue.bean;

/**
 * 接口返回的公共部分
 */

public class CyberBaseBean {

    /**
     * An int field, so it is 0 when the key is absent; 0 is also the value the test responses use
     * for success.
     */
    private int ResultCode;
    private String Description;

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
}
