package com.brilavan.stub;

import com.huawei.hms.jos.games.player.Player;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the pay order server (the host setting with prefix p) and the Huawei login check, on 127.0.0.1.
 * It keeps orders in memory: /p/pay/order/v2/shipped lists a device's unshipped orders, /p/pay/order/v2/consume
 * marks one consumed; both take ?value=Base64(json) and check its sign (MD5 of the sorted non-empty k=v& pairs
 * then key=appkey, upper case). /p/hwLoginAuth/v3 checks the player signature of the Huawei player stand-in.
 * Start from a command: StandIns
 */
public class PayServer {
    private final HttpServer server;
    private final String appKey;
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();

    public PayServer(int port, String appKey) throws IOException {
        this(bind(port), appKey);
    }

    /** On a server shared with the other stand-ins (StandIns). */
    public PayServer(HttpServer server, String appKey) {
        this.appKey = appKey;
        this.server = server;
        handle("/p/pay/order/v2/shipped", ex -> shipped(value(ex)));
        handle("/p/pay/order/v2/consume", ex -> consume(value(ex)));
        handle("/p/hwLoginAuth/v3", ex -> loginAuth(query(ex)));
    }

    /** Other test runs on this machine may hold the port for a moment: retry for up to 10 s. */
    private static HttpServer bind(int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (i == 100) throw e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** An unshipped order of the device. */
    public synchronized void addOrder(String deviceId, String orderId, int payId, int payPrice, String payDesc) {
        Map<String, String> order = new LinkedHashMap<>();
        order.put("deviceId", deviceId);
        order.put("orderid", orderId);
        order.put("expireTime", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        order.put("tradeState", "SUCCESS");
        order.put("payDesc", payDesc);
        order.put("payId", String.valueOf(payId));
        order.put("payPrice", String.valueOf(payPrice));
        order.put("payType", "113");
        order.put("consumed", "false");
        orders.put(orderId, order);
    }

    public synchronized boolean isConsumed(String orderId) {
        Map<String, String> order = orders.get(orderId);
        return order != null && "true".equals(order.get("consumed"));
    }

    private synchronized String shipped(JSONObject req) throws Exception {
        if (!signed(req)) return new JSONObject().put("code", 403).put("retMsg", "sign error").toString();
        JSONArray list = new JSONArray();
        for (Map<String, String> order : orders.values()) {
            if (order.get("deviceId").equals(req.optString("deviceId")) && "false".equals(order.get("consumed"))) {
                JSONObject item = new JSONObject(order);
                item.remove("deviceId");
                item.remove("consumed");
                list.put(item);
            }
        }
        return new JSONObject().put("code", 200).put("list", list).toString();
    }

    private synchronized String consume(JSONObject req) throws Exception {
        if (!signed(req)) return new JSONObject().put("code", "403").put("retMsg", "sign error").toString();
        Map<String, String> order = orders.get(req.optString("transactionId"));
        if (order == null || "true".equals(order.get("consumed"))) {
            return new JSONObject().put("code", "404").put("retMsg", "no unshipped order").toString();
        }
        order.put("consumed", "true");
        return new JSONObject().put("code", "200").put("retMsg", "success").toString();
    }

    private String loginAuth(Map<String, String> q) throws Exception {
        String sign = new String(Base64.getDecoder().decode(q.get("playerSSign")), StandardCharsets.UTF_8);
        boolean ok = sign.equals(Player.sign(q.get("playerId"), Long.parseLong(q.get("ts")), Integer.parseInt(q.get("playerLevel"))));
        return new JSONObject().put("rtnCode", ok ? 0 : -1).put("errMsg", ok ? "" : "sign error").toString();
    }

    private boolean signed(JSONObject req) throws Exception {
        Map<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = req.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!"sign".equals(k) && req.optString(k).length() > 0) sorted.put(k, req.optString(k));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        sb.append("key=").append(appKey);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) md5.append(String.format("%02X", b));
        return md5.toString().equals(req.optString("sign"));
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), pair.substring(i + 1).replace(' ', '+'));
        }
        return q;
    }

    private static JSONObject value(HttpExchange ex) throws Exception {
        return new JSONObject(new String(Base64.getDecoder().decode(query(ex).get("value")), StandardCharsets.UTF_8));
    }

    private interface Route {
        String answer(HttpExchange ex) throws Exception;
    }

    private void handle(String path, Route route) {
        server.createContext(path, ex -> {
            int code = 200;
            String body;
            try {
                body = route.answer(ex);
            } catch (Exception e) {
                code = 500;
                body = String.valueOf(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
