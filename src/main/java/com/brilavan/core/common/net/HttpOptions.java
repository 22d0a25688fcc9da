package com.brilavan.core.common.net;

/**
 * 网络请求超时设置，单位秒
 */
public class HttpOptions {
    public long connectTimeout = 15;
    public long readTimeout = 15;
    public long writeTimeout = 15;
}
