/*
 * Lazily created singleton around one OkHttpClient with a 10 s connect and 15 s read timeout,
 * configured once with the same trust manager and hostname verifier classes that RequestUtil uses.
 * Asynchronous GET and JSON POST both go through enqueue, which passes the OkHttp callback
 * thread's result to a NetCall and closes the response afterwards. postJson blocks the caller
 * instead and turns a non-2xx status into an IOException.
 */
package com.caltetix.network;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp 请求：回调在 okhttp 的线程中执行。与 RequestUtil 使用同一证书校验。
 */
public class CyberOkHttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Created only inside the synchronized getInstance and never reset by this class.
     */
    private static CyberOkHttpUtil mInstance;
    private final OkHttpClient mClient;

    public interface NetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }

    /**
     * Synchronized so that two threads calling at the same time can't each build a client.
     */
    public static synchronized CyberOkHttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CyberOkHttpUtil();
        }
        return mInstance;
    }

    private CyberOkHttpUtil() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);
        // If building the SSL context throws, the exception is only printed and the client is
        // built without these TLS settings, so OkHttp's default certificate checks apply.
        try {
            MyX509TrustManager trustManager = new MyX509TrustManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier(new CustomizedHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mClient = builder.build();
    }

    /**
     * Request.Builder.url throws on a string that isn't a valid http or https url, on the caller's
     * thread, before anything is queued.
     */
    public void getDataAsyn(String url, NetCall netCall) {
        enqueue(new Request.Builder().url(url).get().build(), netCall);
    }

    public void postJsonAsyn(String url, String json, NetCall netCall) {
        // RequestBody.create with this media type sends the string as UTF-8 and labels it
        // application/json.
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), netCall);
    }

    /**
     * 阻塞的json POST，返回响应内容；请求失败或状态码非2xx时抛出IOException
     */
    public String postJson(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        // try-with-resources closes the response and its body on every path, including the non-2xx
        // throw.
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("code:" + response.code() + ";msg:" + response.message());
            }
            return response.body().string();
        }
    }

    private void enqueue(Request request, final NetCall netCall) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netCall.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed as soon as success returns, so NetCall.success must read
                // the body synchronously and must not keep the response; failed gets no response
                // to close.
                try {
                    netCall.success(call, response);
                } finally {
                    response.close();
                }
            }
        });
    }
}
