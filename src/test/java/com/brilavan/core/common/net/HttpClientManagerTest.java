package com.brilavan.core.common.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpClientManagerTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so runs never clash over a fixed one. The real
        // port is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes method, query, content type and body
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A request without a query gives null, and a GET has no Content-Type, so both print
            // as "null". For example, a GET with k=v and no body answers "GET k=v null ".
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body;
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges still open.
        server.stop(0);
    }

    @Test
    public void syncGetAndPost() {
        HttpClientManager http = HttpClientManager.getInstance();
        HttpResponse get = http.getDatasync(base + "/echo", Collections.singletonMap("k", "v"));
        assertEquals(200, get.getCode());
        assertEquals("GET k=v null ", get.getBody());
        // getBytes() uses the default charset, which matches UTF-8 here only because the text is
        // plain ASCII.
        assertArrayEquals("GET null null ".getBytes(), http.getByteDataByUrlsync(base + "/echo").getByteBody());

        assertEquals("POST null text/plain; charset=utf-8 hello", http.postDataSync(base + "/echo", "hello").getBody());
        assertEquals("POST null application/json; charset=utf-8 {}", http.postJsonDataSync(base + "/echo", "{}").getBody());
        assertEquals("POST null application/x-www-form-urlencoded a=1",
                http.postDataSync(base + "/echo", Collections.singletonMap("a", "1")).getBody());
        assertEquals("POST null application/octet-stream xyz", http.postDataSync(base + "/echo", "xyz".getBytes()).getBody());
    }

    @Test
    public void asyncGetAndPostAndFailure() throws Exception {
        HttpClientManager http = HttpClientManager.getInstance();
        assertEquals("GET k=v null ", await(cb -> http.getDataAsync(base + "/echo", Collections.singletonMap("k", "v"), cb, "t")).getBody());
        assertEquals("POST null text/plain; charset=utf-8 hi", await(cb -> http.postDataAsync(base + "/echo", "hi", cb, "t")).getBody());
        // Nothing listens on port 1, so the connection is refused. The async path must report
        // REQUEST_ERROR through the callback.
        assertEquals(HttpClientManager.REQUEST_ERROR, await(cb -> http.getDataAsync("http://127.0.0.1:1/none", null, cb, "t")).getCode());
        // a sync failure keeps the default code, never 200
        assertNotEquals(200, http.getDataByUrlsync("http://127.0.0.1:1/none").getCode());
    }

    private interface Call { void run(HttpClient.HttpCallback cb); }

    private HttpResponse await(Call call) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<HttpResponse> result = new AtomicReference<>();
        // The callback may run on another thread. The AtomicReference and the latch hand the
        // response back to the test thread.
        call.run(response -> { result.set(response); latch.countDown(); });
        // The result of await is ignored. On timeout this returns null, and the caller's getBody
        // or getCode then fails with a NullPointerException instead of hanging.
        latch.await(10, TimeUnit.SECONDS);
        return result.get();
    }
}
