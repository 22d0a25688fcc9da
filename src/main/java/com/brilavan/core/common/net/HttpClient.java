package com.brilavan.core.common.net;

public class HttpClient {

    public interface HttpCallback {
        void onRequestFinish(HttpResponse response);
    }

    /** 同步 get 请求 */
    public HttpResponse get(String url) {
        return HttpClientManager.getInstance().getDataByUrlsync(url);
    }
}
