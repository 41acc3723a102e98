/*
 * Runs one HTTP request through HttpURLConnection. A constructor records method, url, optional
 * JSON body, headers and callback; execute then runs request and readBody on CyberThreadUtils'
 * network pool and posts the outcome to the main looper. request never throws: it stores the
 * status code, the stream matching it or the caught exception in a RealResponse. readBody drains
 * that stream into a UTF-8 string and records a read failure as the exception, so both the
 * callback path and syncExecute decide the result in one order: exception first, then the 2xx
 * check.
 */
package com.caltetix.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * 基于HttpURLConnection的请求：GET、JSON POST，以及阻塞的JSON POST。
 * 异步请求在网络线程池中执行，结果在主线程回调。
 */
public class RequestUtil {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    /**
     * Reported as the failure code whenever there is no usable HTTP status: a connection or TLS
     * error, or a body that failed to read.
     */
    private static final int EXCEPTION_CODE = 633;

    private String mMethod;
    private String mUrl;
    private String mJsonStr;
    private Map<String, String> mHeaderMap;
    private CallBackUtil mCallBack;
    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread called
     * execute.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Instances made this way are for syncExecute, which takes its url and body as parameters and
     * doesn't read the fields.
     */
    public RequestUtil() {
    }

    /**
     * GET 请求，参数已拼在url中
     */
    public RequestUtil(String method, String url, Map<String, String> paramsMap, Map<String, String> headerMap, CallBackUtil callBack) {
        // mJsonStr stays null here, so request sends no body and no Content-Type header.
        mMethod = method;
        mUrl = url;
        mHeaderMap = headerMap;
        mCallBack = callBack;
    }

    /**
     * POST json请求
     */
    public RequestUtil(String url, String jsonStr, Map<String, String> headerMap, CallBackUtil callBack) {
        // The method is always POST; a null jsonStr would still send a POST, only without a body.
        mMethod = "POST";
        mUrl = url;
        mJsonStr = jsonStr;
        mHeaderMap = headerMap;
        mCallBack = callBack;
    }

    public void execute() {
        CyberThreadUtils.executeNetRequestTask(new Runnable() {
            @Override
            public void run() {
                // Both blocking steps, the request and the body read, run here off the main
                // thread; only the callback hop below uses the main looper.
                final RealResponse response = request(mMethod, mUrl, mJsonStr, mHeaderMap);
                final String body = readBody(response);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the request is still made; the result is simply
                        // dropped.
                        if (mCallBack == null) {
                            return;
                        }
                        // An exception from connecting or from reading the body wins over the
                        // status code, so a 200 whose body fails to read is reported as 633 with
                        // the exception's message.
                        if (response.exception != null) {
                            mCallBack.onFailure(EXCEPTION_CODE, response.exception.getMessage());
                        } else if (isSuccess(response.code)) {
                            mCallBack.onResponse(body);
                        } else {
                            // For a non-2xx status the error stream's text becomes the message: a
                            // 500 answered with body boom gives onFailure(500, "boom").
                            mCallBack.onFailure(response.code, body);
                        }
                    }
                });
            }
        });
    }

    /**
     * 阻塞的json POST，失败时返回 "error"
     */
    public String syncExecute(String url, String jsonStr) {
        RealResponse response = request("POST", url, jsonStr, null);
        String body = readBody(response);
        // Exceptions and non-2xx statuses both collapse to the literal "error"; an error body is
        // read and then discarded.
        if (response.exception != null || !isSuccess(response.code)) {
            return "error";
        }
        return body;
    }

    private static boolean isSuccess(int code) {
        // Only 200 to 299 count as success; 199 or 304 go to the failure branch.
        return code >= 200 && code < 300;
    }

    private RealResponse request(String method, String url, String jsonStr, Map<String, String> headerMap) {
        RealResponse realResponse = new RealResponse();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Only https connections get the custom SSL context and hostname verifier, and a fresh
            // context is built for every request.
            if (conn instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new MyX509TrustManager()}, new SecureRandom());
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier(new CustomizedHostnameVerifier());
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // An unknown method makes setRequestMethod throw ProtocolException, which lands in
            // realResponse.exception like any other failure.
            conn.setRequestMethod(method);
            // Caller headers are set first; a Content-Type among them is overwritten below when a
            // JSON body is sent.
            if (headerMap != null) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // The body must be written before getResponseCode, which is the call that completes
            // the request and reads the status.
            if (jsonStr != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(jsonStr.getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            // Blocks until the status line arrives, bounded by READ_TIMEOUT.
            realResponse.code = conn.getResponseCode();
            // getInputStream throws for error statuses, so only the stream matching the status is
            // opened; getErrorStream can return null, for example when the response has no body.
            if (isSuccess(realResponse.code)) {
                realResponse.inputStream = conn.getInputStream();
            } else {
                realResponse.errorStream = conn.getErrorStream();
            }
        } catch (Exception e) {
            // Catching Exception also covers malformed urls and non-HTTP schemes such as ftp,
            // where the HttpURLConnection cast fails.
            realResponse.exception = e;
        }
        return realResponse;
    }

    /**
     * 读取响应内容（成功时为inputStream，否则为errorStream）；读取失败时记入exception
     */
    private static String readBody(RealResponse response) {
        try {
            // Prefers the success stream; when both streams are null, as after an exception, the
            // body is the empty string.
            return readStream(response.inputStream != null ? response.inputStream : response.errorStream);
        } catch (IOException e) {
            // Recording the read failure here sends an otherwise successful status down the
            // exception branch in both execute and syncExecute.
            response.exception = e;
            return "";
        }
    }

    private static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The whole body is buffered and decoded as UTF-8, whatever charset the response
            // declares.
            return out.toString("UTF-8");
        } finally {
            // Closing in finally releases the stream even when a read fails halfway.
            in.close();
        }
    }
}
