/*
 * Entry point for HTTP calls: each method checks USE_OKHTTP and sends the request either through
 * CyberOkHttpUtil or through RequestUtil. Results go to a CallBackUtil, or are returned as a
 * string for the sync post. PUBLIC_KEY_HTTPS is the pin that MyX509TrustManager compares with the
 * server's public key; an empty pin means platform trust decides.
 */
package com.caltetix.network;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class UrlHttpUtil {

    public static String PUBLIC_KEY_HTTPS = "";       //用于获取公钥的https校验码
    public static boolean USE_OKHTTP = false;  //默认不使用okhttp

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    public static void get(String url, final CallBackUtil callBack) {
        if (USE_OKHTTP) {
            //okhttp get 请求在这里等同非阻塞
            CyberOkHttpUtil.getInstance().getDataAsyn(url, new CyberOkHttpUtil.NetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // A non-2xx reply goes to onFailure with the HTTP status and reason. Only a
                    // successful body is read as text and passed to onResponse.
                    if (!response.isSuccessful()) {
                        callBack.onFailure(response.code(), response.message());
                        return;
                    }
                    String result = response.body().string();
                    callBack.onResponse(result);
                }

                @Override
                public void failed(Call call, IOException e) {
                    // I/O failures carry no HTTP status, so they are reported with the fixed code
                    // 633 and the exception's message.
                    int code = 633;
                    callBack.onFailure(code, e.getMessage());
                }
            });
        } else {
            new RequestUtil(METHOD_GET, url, null, null, callBack).execute();
        }
    }

    public static void postJson(String url, String jsonStr, final CallBackUtil callBack) {
        postJson(url, jsonStr, null, callBack);
    }

    /**
     * Returns the body as a string instead of using a callback. On the OkHttp path, an IOException
     * is logged and the literal string error is returned.
     */
    public static String postJsonSync(String url, String jsonStr) {
        if (USE_OKHTTP) {
            try {
                return CyberOkHttpUtil.getInstance().postJson(url, jsonStr);
            } catch (IOException e) {
                e.printStackTrace();
                return "error";
            }
        } else {
            RequestUtil requestUtil = new RequestUtil();
            return requestUtil.syncExecute(url, jsonStr);
        }
    }


    public static void postJson(String url, String jsonStr, Map<String, String> headerMap, final CallBackUtil callBack) {
        // headerMap is only passed to RequestUtil; the OkHttp path sends the JSON without it, and
        // the three-argument overload passes null.
        if (USE_OKHTTP) {
            CyberOkHttpUtil.getInstance().postJsonAsyn(url, jsonStr, new CyberOkHttpUtil.NetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        callBack.onFailure(response.code(), response.message());
                        return;
                    }
                    String result = response.body().string();
                    callBack.onResponse(result);
                }

                @Override
                public void failed(Call call, IOException e) {
                    int code = 633;
                    callBack.onFailure(code, e.getMessage());
                }
            });
        } else {
            new RequestUtil(url, jsonStr, headerMap, callBack).execute();
        }
    }

}
