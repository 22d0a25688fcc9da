package com.brilavan.tj.dnstatistics;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.Settings;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.stub.StatServer;
import com.brilavan.tj.dnstatistics.business.DNDataReportManager;
import com.brilavan.tj.dnstatistics.business.WhiteListManager;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The statistics stand-in on 127.0.0.1:18080 for one test, with the statistics (already started by the app's start)
 * brought to a known state through their own code: timer stopped, default server config fetched, table emptied.
 */
public class StatServerRule extends ExternalResource {
    public static final String ANDROID_ID = "5f3c9a1e2b7d4c60";
    public StatServer server;

    @Override
    protected void before() throws Throwable {
        // This is set first: within a minute of the start, uploads wait for a non-empty android
        // id.
        setAndroidId(ANDROID_ID);
        // Stopped so that timed sends cannot mix batches into the test's own sends.
        DNDataReportManager.getInstance().stopTimer();
        server = new StatServer(18080);
        server.start();
        try {
            awaitIdle();
            applyConfig(StatServer.DEFAULT_CONFIG);
            clearTable();
        } catch (Throwable e) {
            // JUnit does not call after() when before() throws, so the server is stopped here.
            server.stop();
            throw e;
        }
    }

    @Override
    protected void after() {
        DNDataReportManager.getInstance().stopTimer();
        server.stop();
    }

    public void restartServer() throws Exception {
        // A new instance is needed because a stopped HttpServer cannot be started again.
        server = new StatServer(18080);
        server.start();
    }

    public static void setAndroidId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** 'quoted' JSON for short literals */
    public static String json(String quoted) {
        // Only for literals with no apostrophe in their values.
        return quoted.replace('\'', '"');
    }

    /** The server keeps the config; the statistics fetch it as at start; cfg (bd_ip last) is parsed last. */
    public void applyConfig(String config) {
        server.setConfig(config);
        // Clearing the request time makes the request go out. Clearing bd_ip makes its return mark
        // the end of parsing.
        MMKVUtils.remove("mmkv_whiteconfig_request_time");
        MMKVUtils.remove("mmkv_bd_ip");
        WhiteListManager.getInstance().requestServerWhiteConfig();
        await(() -> MMKVUtils.contains("mmkv_bd_ip"));
    }

    public static void clearTable() {
        DNSQLManager.getInstance().delete("select id from dn_statistics");
    }

    public static void awaitIdle() {
        // A non-zero data_states holds uploads back. See uploadGates.
        await(() -> DNSQLManager.getInstance().data_states == 0);
    }

    /** Sends what the table holds now and returns the events of the batch the server received. */
    public List<JSONObject> sendNow() throws Exception {
        awaitIdle();
        int before = server.batches().size();
        DNSQLManager.getInstance().queryAndSend();
        List<StatServer.Batch> batches = server.awaitBatches(before + 1, 10000);
        assertTrue("no batch arrived", batches.size() > before);
        awaitIdle();
        // The first batch after the count taken above is the one this send produced.
        return events(batches.get(before));
    }

    public static List<JSONObject> events(StatServer.Batch batch) throws Exception {
        JSONArray array = new JSONObject(batch.body).getJSONArray("events");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    public static List<String> names(List<JSONObject> events) {
        List<String> list = new ArrayList<>();
        for (JSONObject e : events) list.add(e.optString("event_name"));
        return list;
    }

    /** Waits up to 40 s: a send still in flight from an earlier test may wait out its 15 s read timeouts. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met in 40 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
