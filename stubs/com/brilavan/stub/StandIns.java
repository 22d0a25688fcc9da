/*
 * Every stand-in server that the `host` setting (http://127.0.0.1:18080/{prefix}) and the statistics URLs point at,
 * on one listener: PayServer takes its paths under /p, the Huawei ad images take /hwad, StatServer takes the rest.
 *   GET /hwad/<slotId>/image.png, /hwad/<slotId>/icon.png   the ad images of com.huawei.openalliance.ad.inter.AdSlots:
 *                                                          a PNG of the size AdSlots gives (720x405, 96x96) in a
 *                                                          colour made from the slot id
 * Start from a test: new StandIns(18080, appKey).start() ... stop();  from a command (after mvn compile):
 *   java -cp target/classes:<android-all jar> com.brilavan.stub.StandIns 18080 backend-demo-appkey [config.json]
 */
package com.brilavan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class StandIns {
    private final HttpServer server;
    private final StatServer stat;

    public StandIns(int port, String appKey) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stat = new StatServer(server);
        new PayServer(server, appKey);
        server.createContext("/hwad/", StandIns::image);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void image(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/"); // "", "hwad", slotId, name
        boolean icon = path[path.length - 1].equals("icon.png");
        BufferedImage img = new BufferedImage(icon ? 96 : 720, icon ? 96 : 405, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(path[2].hashCode() & 0xffffff));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        StandIns standIns = new StandIns(port, args[1]);
        standIns.stat.print = true;
        if (args.length > 2) standIns.stat.setConfig(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8));
        standIns.start();
        System.out.println("Stand-ins on http://127.0.0.1:" + port);
    }
}
