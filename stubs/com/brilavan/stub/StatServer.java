/*
 * Stand-in for the statistics servers that the tj-dnstatistics code and TJNative talk to (they cannot be had).
 * One HTTP server on 127.0.0.1 (JDK only), reached through the settings in assets/vigame_config.xml:
 *   GET  /c/v2/getBigSdkEvent?value=<base64 json>  event config: the kept config as raw GZIP bytes (no Content-Encoding)
 *   GET  /c/getBlackSdkEventV2?value=<base64 json> black list: {"names":[...]} as plain JSON
 *   POST .../postSdkData                           upload (/d/v4), its fallback (/ip/v4), TJNative (/d/v1): the body is
 *                                                  gunzipped when it is GZIP, kept as one batch, and answered
 *                                                  {"errCode":200,"errMsg":"ok"} plus the kept attribution fields
 *   GET  /ip/cn                                    IP lookup: {"ip":<caller address>,"location":{"city":<kept city>}}
 * Start from a test: new StatServer(18080).start() ... stop();  from a command: StandIns (prints each request and batch)
 */
package com.brilavan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StatServer {
    /** 默认配置：不开白名单，无计数事件，上报间隔 60 秒、每包 30 条、开启 */
    public static final String DEFAULT_CONFIG = "{\"white_flag\":\"0\",\"names\":[],\"countEvents\":[],\"adCountEvents\":[],"
            + "\"cfg\":{\"bd_gap\":60,\"bd_mount\":30,\"bd_enable\":1}}";

    /** 收到的一包数据：路径与解压后的内容 */
    public static class Batch {
        public final String path;
        public final String body;

        Batch(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private volatile String config = DEFAULT_CONFIG;
    private volatile String blackNames = "[]";
    private volatile String attribution = "";
    private volatile String city = "";
    private final List<String> configRequests = new ArrayList<>();
    private final List<Batch> batches = new ArrayList<>();
    boolean print = false;

    public StatServer(int port) throws IOException {
        this(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    /** On a server shared with the other stand-ins (StandIns): it answers every path they do not take. */
    public StatServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** 下发的事件配置 JSON：white_flag, names, countEvents, adCountEvents, cfg{bd_gap, bd_mount, bd_enable, bd_url, bd_ip} */
    public void setConfig(String json) {
        config = json;
    }

    /** 黑名单，JSON 数组 */
    public void setBlackNames(String jsonArray) {
        blackNames = jsonArray;
    }

    /** 上报成功时附带的归因字段，如 "groupid":"g1","channel":"toutiao","campaginId":"c1" */
    public void setAttribution(String jsonFields) {
        attribution = jsonFields;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** 事件配置请求中解码后的参数（appid, pid, cha_id, imei, oaid, lsn, host） */
    public synchronized List<String> configRequests() {
        return new ArrayList<>(configRequests);
    }

    public synchronized List<Batch> batches() {
        return new ArrayList<>(batches);
    }

    /** 等到收到 count 包数据或超时，返回已收到的数据 */
    public synchronized List<Batch> awaitBatches(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (batches.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(batches);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (print) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            if (path.endsWith("/getBigSdkEvent")) {
                record(configRequests, decodeValue(ex));
                answer(ex, 200, gzip(config.getBytes(StandardCharsets.UTF_8)));
            } else if (path.endsWith("/getBlackSdkEventV2")) {
                decodeValue(ex);
                answer(ex, 200, ("{\"names\":" + blackNames + "}").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/postSdkData") && "POST".equals(ex.getRequestMethod())) {
                boolean gzipped = body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
                String data = new String(gzipped ? gunzip(body) : body, StandardCharsets.UTF_8);
                if (print) System.out.println(data);
                synchronized (this) {
                    batches.add(new Batch(path, data));
                    notifyAll();
                }
                String extra = attribution.isEmpty() ? "" : "," + attribution;
                answer(ex, 200, ("{\"errCode\":200,\"errMsg\":\"ok\"" + extra + "}").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/cn")) {
                String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                answer(ex, 200, ("{\"ip\":\"" + ip + "\",\"location\":{\"city\":\"" + city + "\"}}").getBytes(StandardCharsets.UTF_8));
            } else {
                answer(ex, 404, new byte[0]);
            }
        } catch (IOException | IllegalArgumentException e) {
            answer(ex, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void record(List<String> list, String value) {
        list.add(value);
    }

    /** 请求参数 value 为 Base64 编码的 JSON */
    private static String decodeValue(HttpExchange ex) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null || !query.startsWith("value=")) throw new IllegalArgumentException("no value");
        return new String(Base64.getDecoder().decode(query.substring(6)), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }
}
