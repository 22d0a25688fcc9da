/*
 * Wraps OkHttp with one lazily created client that uses 15-second timeouts and no proxy. post
 * sends raw bytes as application/octet-stream and returns the live Response, while get returns the
 * body text only for 2xx statuses. Both run synchronously on the calling thread and log failures
 * instead of throwing.
 */
package com.brilavan.tj.dnstatistics.utils;

import com.brilavan.core.common.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DNOKHttpUtils {

    private static DNOKHttpUtils instance;
    private OkHttpClient mOkHttpClient;

    public static final String HTTP_STATUS_OK = "200";

    private DNOKHttpUtils() {
        try {
            // Proxy.NO_PROXY makes calls bypass any system proxy. If building fails the client
            // stays null, so later calls fail inside their catch blocks: post returns null and get
            // returns an empty string.
            mOkHttpClient = new OkHttpClient().newBuilder().
                    connectTimeout(15, TimeUnit.SECONDS).
                    readTimeout(15, TimeUnit.SECONDS).
                    writeTimeout(15, TimeUnit.SECONDS).
                    proxy(Proxy.NO_PROXY).
                    build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DNOKHttpUtils getInstance() {
        if (null == instance) {
            instance = new DNOKHttpUtils();
        }
        return instance;
    }

    /**
     * Http post 方法上报
     *
     * @param url
     * @param bytes
     * @return
     */
    public Response post(String url, byte[] bytes) {
        Response response = null;
        try {
            //这里的Post请求指定传输类型为数据流
            RequestBody postBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);

            Request request = new Request.Builder().url(url).post(postBody).build();

            // The Response is returned unclosed whatever its status, so the caller must read and
            // close it; null means the call threw.
            response = mOkHttpClient.newCall(request).execute();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "okhttp post Throwable: " + e);
        }
        return response;
    }

    /**
     * Http get 方法上报
     *
     * @param url
     * @return
     */
    public String get(String url) {
        String body = "";
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            Response response = mOkHttpClient.newCall(request).execute();
            int status = response.code();
            // Only 200 to 299 yields a body; other statuses return an empty string after the code
            // and message are logged, and the response is closed on both paths unless an exception
            // comes first.
            if (status < HttpURLConnection.HTTP_MULT_CHOICE && status >= HttpURLConnection.HTTP_OK) {
                body = response.body().string();
                LogUtil.d("tj-dnstatistics", "okhttp get success! body: " + body);
            }

            LogUtil.d("tj-dnstatistics", "okhttp get code: " + status + " msg: " + response.message());
            response.close();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "okhttp get Throwable: " + e);
        }
        return body;
    }
}
