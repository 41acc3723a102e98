/*
 * Result contract for requests: either a failure with a code and text, or the response body as a
 * string.
 */
package com.caltetix.network;

/**
 * 网络请求回调：失败时给出状态码与信息，成功时给出响应内容
 */
public abstract class CallBackUtil {

    public abstract void onFailure(int code, String errorMessage);

    public abstract void onResponse(String response);

    /**
     * 以字符串形式返回响应内容
     */
    public static abstract class CallBackString extends CallBackUtil {
    }
}
