package com.brilavan.core.common.net;

/**
 * 网络请求的返回结果，请求失败时 code 保持为 0
 */
public class HttpResponse {
    private int code;
    private String message;
    private String body;
    private byte[] byteBody;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public byte[] getByteBody() {
        return byteBody;
    }

    public void setByteBody(byte[] byteBody) {
        this.byteBody = byteBody;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", message=" + message + ", body=" + body
                + ", byteBody=" + (byteBody == null ? 0 : byteBody.length) + " bytes}";
    }
}
