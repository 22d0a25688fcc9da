package com.brilavan.tj.dnstatistics.business;

import static com.brilavan.tj.dnstatistics.StatServerRule.await;
import static com.brilavan.tj.dnstatistics.StatServerRule.json;
import static com.brilavan.tj.dnstatistics.StatServerRule.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.stub.StatServer;
import com.brilavan.tj.dnstatistics.StatServerRule;
import com.brilavan.tj.dnstatistics.SystemInformation;
import com.brilavan.tj.dnstatistics.data.VariableData;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNHttpsUtils;
import com.brilavan.track.TrackManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DNLogicManagerTest {
    @Rule
    public StatServerRule stat = new StatServerRule();

    /**
     * Statistics enabled, with a 60 s gap and batches of 30.
     */
    private static final String CFG = "'cfg':{'bd_gap':60,'bd_mount':30,'bd_enable':1}";

    private static HashMap<String, Object> props(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void startedStatisticsUploadAFullBatchWithPresetProperties() throws Exception {
        // started by CoreManager -> TrackManagerServiceImp -> TrackManager.init
        assertNotNull(DNLogicManager.getInstance().mContext);
        assertEquals("10001", SystemInformation.getInstance().appid);
        // The first config request carried the appid.
        assertEquals("10001", new JSONObject(stat.server.configRequests().get(0)).getString("appid"));

        stat.server.setCity("Hangzhou");
        stat.server.setAttribution(json("'groupid':'g7','channel':'oppo-ads','campaginId':'c9'"));
        DNDataUtils.getInstance().locationInit();
        await(() -> "Hangzhou".equals(DNDataUtils.getInstance().city));
        DNLogicManager.getInstance().trackCommonFields(props("server_zone", "s3"));

        // 30 events make one full batch. It is uploaded without the timer, which the rule stopped,
        // and without sendNow.
        for (int i = 0; i < 30; i++) DNLogicManager.getInstance().trackEvents("level_up", props("lv", i));
        StatServer.Batch batch = stat.server.awaitBatches(1, 10000).get(0);
        assertEquals("/d/v4/postSdkData", batch.path);
        JSONObject envelope = new JSONObject(batch.body);
        assertEquals(30, envelope.getInt("eventsize"));
        assertEquals("10001", envelope.getString("appid"));
        assertEquals(StatServerRule.ANDROID_ID, envelope.getString("android_id"));
        assertFalse(envelope.getString("umid").isEmpty());
        assertEquals("Hangzhou", envelope.getString("city"));
        assertEquals("127.0.0.1", envelope.getString("ip"));
        JSONObject first = envelope.getJSONArray("events").getJSONObject(0);
        assertEquals("level_up", first.getString("event_name"));
        assertEquals(0, first.getInt("lv"));
        assertEquals("s3", first.getString("server_zone"));
        assertTrue(first.has("event_time") && first.has("_none_id") && first.has("_session_id") && first.has("_life_session_id"));
        // Internal row fields are stripped before upload.
        assertFalse(first.has("data_status") || first.has("elapsed_real_time"));

        StatServerRule.awaitIdle();
        // A successful upload empties the table.
        assertEquals(0, DNSQLManager.getInstance().getEventCount());
        assertEquals("g7", Utils.getGroupId());
        assertEquals("oppo-ads", Utils.getNormalBuyID());
        assertEquals("c9", Utils.getNormalBuyAct());
    }

    @Test
    public void timerRestartsAndSendsBatchesOfTheServersGapAndMountWhileTheGameHasAScreen() throws Exception {
        // A gap of 1 s and a mount of 2 split three events into batches of 2 and 1.
        stat.applyConfig(json("{'cfg':{'bd_gap':1,'bd_mount':2,'bd_enable':1}}"));
        for (String name : new String[]{"t_a", "t_b", "t_c"}) DNLogicManager.getInstance().trackEvents(name, null);
        DNDataReportManager.getInstance().startTimer(); // stopped by the rule
        List<StatServer.Batch> batches = stat.server.awaitBatches(2, 10000);
        assertEquals(Arrays.asList("t_a", "t_b"), names(StatServerRule.events(batches.get(0))));
        assertEquals(Collections.singletonList("t_c"), names(StatServerRule.events(batches.get(1))));

        // a second screen closes while the game's stays: the timer goes on sending
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // This second screen is fully destroyed while the game's screen stays, and sending must go
        // on.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        DNLogicManager.getInstance().trackEvents("t_d", null);
        await(() -> stat.server.batches().stream().anyMatch(b -> b.body.contains("\"t_d\"")));
        game.pause().stop().destroy();
    }

    @Test
    public void whiteListAndSwitchFromServerFilterEvents() throws Exception {
        stat.applyConfig(json("{'white_flag':'1','names':['wl_kept']," + CFG + "}"));
        DNLogicManager.getInstance().trackEvents("wl_kept", null);
        DNLogicManager.getInstance().trackEvents("wl_dropped", null);
        assertEquals(Collections.singletonList("wl_kept"), names(stat.sendNow()));

        // With bd_enable 0, events are not even stored.
        stat.applyConfig(json("{'white_flag':'0','cfg':{'bd_gap':60,'bd_mount':30,'bd_enable':0}}"));
        DNLogicManager.getInstance().trackEvents("wl_kept", null);
        assertEquals(0, DNSQLManager.getInstance().getEventCount());

        // With the default config the white list is off, so any event is stored.
        stat.applyConfig(StatServer.DEFAULT_CONFIG);
        DNLogicManager.getInstance().trackEvents("wl_dropped", null);
        assertEquals(1, DNSQLManager.getInstance().getEventCount());
    }

    @Test
    public void countEventsAreSentAsCounts() throws Exception {
        stat.applyConfig(json("{'countEvents':['cnt_tap'],'adCountEvents':['ad_video_showed','ad_video_reward_showed']," + CFG + "}"));
        // Counters are kept in MMKV across tests, so they are reset first.
        DNDataUtils.getInstance().reset("mmkv_custom_count_cnt_tap", 0);
        DNDataUtils.getInstance().reset("mmkv_ad_count_ad_video_showedsid5", 0);
        DNDataUtils.getInstance().reset("mmkv_ad_count_ad_video_reward_showedsid5", 0);
        HashMap<String, String> ad = new HashMap<>();
        ad.put("ad_type", "video");
        ad.put("ad_pos", "reward");
        ad.put("ad_sid", "sid5");
        for (int i = 0; i < 29; i++) {
            DNLogicManager.getInstance().trackEvents("cnt_tap", null);
            TrackManager.getInstance().trackAdEvent("dnwx_ad", ad);
        }
        // 29 counted events store nothing. The 30th turns each counter into one count event.
        assertEquals(0, DNSQLManager.getInstance().getEventCount());
        DNLogicManager.getInstance().trackEvents("cnt_tap", null);
        TrackManager.getInstance().trackAdEvent("dnwx_ad", ad);

        List<JSONObject> events = stat.sendNow();
        // One dnwx_ad event of type video at pos reward counts under both ad names.
        assertEquals(Arrays.asList("_count_cnt_tap", "_count_ad_video_showed", "_count_ad_video_reward_showed"), names(events));
        assertEquals(30, events.get(0).getInt("_counts"));
        assertEquals(30, events.get(1).getInt("_counts"));
        assertEquals("sid5", events.get(1).getString("sid"));
    }

    @Test
    public void failedUploadFallsBackAndKeepsEventsForTheNextSend() throws Exception {
        // the server moves the upload (bd_url) to an address that fails: the upload fallback takes the batch
        stat.applyConfig(json("{'cfg':{'bd_gap':60,'bd_mount':30,'bd_enable':1,'bd_url':'http://127.0.0.1:18080/d/v9/gone'}}"));
        DNLogicManager.getInstance().trackEvents("f_one", null);
        assertEquals(Collections.singletonList("f_one"), names(stat.sendNow()));
        // The moved upload failed, so the batch reached the fallback path.
        assertEquals("/ip/v4/postSdkData", stat.server.batches().get(0).path);

        // both unreachable: the events go back into the table
        stat.applyConfig(StatServer.DEFAULT_CONFIG);
        DNLogicManager.getInstance().trackEvents("f_two", null);
        DNLogicManager.getInstance().trackEvents("f_three", null);
        stat.server.stop();
        // Sent directly while the server is down. Both uploads fail and the 2 events return to the
        // table.
        DNSQLManager.getInstance().queryAndSend();
        await(() -> DNSQLManager.getInstance().getEventCount() == 2);
        StatServerRule.awaitIdle();

        stat.restartServer();
        List<JSONObject> events = stat.sendNow();
        // Index 0, because the restarted server keeps a fresh batch list.
        assertEquals("/d/v4/postSdkData", stat.server.batches().get(0).path);
        assertEquals(Arrays.asList("f_two", "f_three"), names(events));

        // an answer 200 whose body is no JSON: the events go back into the table too
        stat.server.setAttribution("x");
        DNLogicManager.getInstance().trackEvents("f_four", null);
        stat.sendNow();
        await(() -> DNSQLManager.getInstance().getEventCount() == 1);
        // Restores a valid body, so the kept event goes out on the next send.
        stat.server.setAttribution("");
        assertEquals(Collections.singletonList("f_four"), names(stat.sendNow()));
    }

    @Test
    public void httpsUtilsGiveTheServersCode() {
        assertEquals(200, DNHttpsUtils.get("http://127.0.0.1:18080/ip/cn", null, "q", false).responseCode);
        assertEquals(404, DNHttpsUtils.get("http://127.0.0.1:18080/none", null, null, false).responseCode);
    }

    @Test
    public void supplementDurationIsInSeconds() {
        DNLogicManager.getInstance().initTime = DNTimeUtils.getInstance().getDate().getTime() - 5000;
        // 5000 ms since init is reported as 5.
        assertEquals(5, DNDataUtils.getInstance().getFieldSupplementMap("sdk_b_ch", 0).get("duration"));
    }

    @Test
    public void uploadGates() {
        DNSQLManager sql = DNSQLManager.getInstance();
        DNLogicManager.getInstance().saveInitTime();
        assertFalse(sql.isLimitDataSend());

        // within a minute of the start an upload waits for the android id
        StatServerRule.setAndroidId("");
        assertTrue(sql.isLimitDataSend());
        // Moving init 61 s back ends the wait for the android id.
        VariableData.getInstance().initTime -= 61000;
        assertFalse(sql.isLimitDataSend());
        StatServerRule.setAndroidId(StatServerRule.ANDROID_ID);

        DNTimeUtils.getInstance().isCalibrated = false;
        // With uncalibrated time the send is held back, and the check itself calibrates.
        assertTrue(sql.isLimitDataSend());
        assertTrue(DNTimeUtils.getInstance().isCalibrated);

        sql.data_states = 1;
        assertTrue(sql.isLimitDataSend());
        // Reset, or later awaitIdle calls would wait 40 s and fail.
        sql.data_states = 0;
    }

    @Test
    public void activityPauseSendsStayTimeWithGameState() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause();
        // The first pause already sends a stay time. Clearing the table keeps it out of the batch
        // under test.
        StatServerRule.awaitIdle();
        StatServerRule.clearTable();
        int before = stat.server.batches().size();

        DNLogicManager.getInstance().trackGameLevelDataEvents(1, "12", "300");
        DNLogicManager.getInstance().trackCustomParameter(json("{'vip':'2'}"));
        controller.resume();
        // 5 s of screen time is reported as "5000".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        controller.pause();

        List<JSONObject> events = StatServerRule.events(stat.server.awaitBatches(before + 1, 10000).get(before));
        assertEquals(Arrays.asList("um_plus_game_level", "stay_time"), names(events));
        JSONObject stay = events.get(1);
        assertEquals("5000", stay.getString("time"));
        // stay_time carries the last game level and custom parameters.
        assertEquals("12", stay.getString("level_id"));
        assertEquals("2", stay.getString("vip"));
        controller.stop().destroy();
    }
}
