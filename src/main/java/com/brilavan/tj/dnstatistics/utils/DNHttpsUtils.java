/*
 * Blocking HTTP helper on HttpURLConnection, with asynchronous variants. Each public header, get
 * and post method goes through the private five-argument request, which sends optional headers and
 * a body, then reads the status and body into a Response. The callback overloads run that same
 * call on a fixed thread pool and choose onError or onSuccess from the status code. Exceptions
 * never leave request: they keep responseCode at 0 and fill errorMessage.
 */
package com.brilavan.tj.dnstatistics.utils;

import com.brilavan.core.common.utils.Base64;
import com.brilavan.core.common.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class DNHttpsUtils {

    /**
     * Read once by the static initializer, so changing it later does not resize the pool.
     */
    public static int POOL_SIZE = 8;

    private static final int connTimeout = 30000;
    private static final int readTimeout = 30000;
    private static final String ENCODE = "UTF-8";
    /** 线程池 */

    private static final ExecutorService sExecutorService;

    static {
        //将网络请求执行在线程池中
        sExecutorService = Executors.newFixedThreadPool(POOL_SIZE);
    }


    public static class Response {
        /**
         * 0 means no HTTP status was obtained because an exception was thrown; errorMessage then
         * holds its message and responseContent stays null.
         */
        public int responseCode = 0;
        public String responseContent = null;
        public String errorMessage = null;
    }

    public interface CallBack {
        void onSuccess(Response response);

        void onError(Response response);
    }


    public static Response header(String url) {
        return request("HEAD", url, null, null, false);
    }

    public static Response get(String url, Map<String, String> headers, final String data, boolean isEncode) {
        return request("GET", url, headers, data, isEncode);
    }

    public static void get(String url, Map<String, String> headers, final String data, boolean isEncode, CallBack callBack) {
        request("GET", url, headers, data, isEncode, callBack);
    }

    public static Response post(String url, Map<String, String> headers, final String data, boolean isEncode) {
        return request("POST", url, headers, data, isEncode);
    }

    public static void post(String url, Map<String, String> headers, final String data, boolean isEncode, CallBack callBack) {
        request("POST", url, headers, data, isEncode, callBack);
    }

    private static void request(final String method, final String url, final Map<String, String> headers, final String data, final boolean isEncode, final CallBack callback) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                Response response = request(method, url, headers, data, isEncode);
                // Any real status, including 4xx and 5xx, goes to onSuccess. A null callback
                // throws on the pool thread, and that exception ends up in the Future returned by
                // submit, which is discarded.
                if (0 == response.responseCode) {
                    callback.onError(response);
                } else {
                    callback.onSuccess(response);
                }
            }
        };
        sExecutorService.submit(action);

    }

    private static Response request(String method, String url, Map<String, String> headers, String data, boolean isEncode) {
        Response response = new Response();
        InputStream is = null;
        OutputStream out = null;
        BufferedOutputStream bos = null;
        HttpURLConnection connection = null;

        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(connTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);
            // Output is enabled for POST and for any request that carries a body, including GET.
            if ("POST".equals(method) || data != null) {
                connection.setDoOutput(true);
            }

            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    connection.setRequestProperty(h.getKey(), h.getValue());
                }
            }

            if (data != null) {
                String str = data;
                // With isEncode the body is GZIP-compressed and then Base64-encoded through
                // encodeData before sending.
                if (isEncode) {
                    str = encodeData(str);
                }


                // The fixed length must equal the number of bytes written below, so both use the
                // UTF-8 bytes of the same str.
                connection.setFixedLengthStreamingMode(str.getBytes(ENCODE).length);
                out = connection.getOutputStream();
                bos = new BufferedOutputStream(out);
                bos.write(str.getBytes(ENCODE));
                bos.flush();
            }
            int responseCode = connection.getResponseCode();
            // getInputStream can throw FileNotFoundException for error statuses, so the error
            // stream, or an empty stream when there is none, is read instead and the code and body
            // are still reported.
            try {
                is = connection.getInputStream();
            } catch (FileNotFoundException ex) {
                is = connection.getErrorStream();
                if (null == is) {
                    is = new ByteArrayInputStream(new byte[0]);
                }
            }
            byte[] c = slurp(is);
            is.close();
            String content = new String(c, ENCODE);
            response.responseCode = responseCode;
            response.responseContent = content;
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        } finally {
            closeStream(bos, out, is, connection);
        }
        return response;
    }

    /**
     * Compresses the default-charset bytes with GZIP and returns them as Base64 text; closing the
     * GZIP stream first completes the archive.
     */
    public static String encodeData(String str) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(str.getBytes().length);
        GZIPOutputStream gzipOut = new GZIPOutputStream(baos);

        gzipOut.write(str.getBytes());
        gzipOut.close();

        byte[] bytes = baos.toByteArray();
        baos.close();
        return new String(Base64.encode(bytes));
    }

    /**
     * Reads until EOF in 8192-byte chunks and leaves the stream open for the caller to close.
     */
    private static byte[] slurp(final InputStream inputStream) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int l;
        while ((l = inputStream.read(buffer, 0, buffer.length)) != -1) {
            bo.write(buffer, 0, l);
        }
        bo.flush();
        return bo.toByteArray();
    }


    /**
     * Each resource is closed in its own try so one failure does not skip the rest; the connection
     * is disconnected last.
     */
    private static void closeStream(BufferedOutputStream bos, OutputStream out, InputStream is, HttpURLConnection connection) {
        if (null != bos) {
            try {
                bos.close();
            } catch (Exception ex) {
                LogUtil.e("tj-dnstatistics", ex.getMessage());
            }
        }
        if (null != out) {
            try {
                out.close();
            } catch (Exception ex) {
                LogUtil.e("tj-dnstatistics", ex.getMessage());
            }
        }
        if (null != is) {
            try {
                is.close();
            } catch (Exception ex) {
                LogUtil.e("tj-dnstatistics", ex.getMessage());
            }
        }
        if (null != connection) {
            try {
                connection.disconnect();
            } catch (Exception ex) {
                LogUtil.e("tj-dnstatistics", ex.getMessage());
            }
        }
    }


}
