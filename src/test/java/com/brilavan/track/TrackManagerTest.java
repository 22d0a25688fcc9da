package com.brilavan.track;

import static com.brilavan.tj.dnstatistics.StatServerRule.names;
import static org.junit.Assert.assertEquals;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.StatServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {
    @Rule
    public StatServerRule stat = new StatServerRule();

    @Test
    public void adEventsReachStatisticsAndUserGroups() throws Exception {
        // MMKV values outlive a test, so growth is measured from these.
        int shows = MMKVUtils.getInt("user_group_plaque", 0);
        int within = MMKVUtils.getInt("user_group_adwithin_plaque", 0);
        List<String> appointed = new ArrayList<>();
        UserGroupUtils.getInstance().registerMonitorEvent(new ArrayList<>(Collections.singletonList("dnwx_ad")));
        UserGroupUtils.getInstance().setAppointEventListener((event, map) -> appointed.add(event + ":" + map.get("ad_pos")));

        // Seven events give ten names: the shown, self and click events each also give a
        // per-position name, and an unknown event passes unchanged.
        for (String event : new String[]{"dnwx_load_ad", "dnwx_loaded_ad", "dnwx_load_fail", "dnwx_ad", "dnwx_self_ad", "dnwx_clicked_ad", "dnwx_other"}) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ad_type", "plaque");
            map.put("ad_pos", "home");
            map.put("ad_sid", "s9");
            map.put("out", "0");
            map.put("show_duration", "1500");
            TrackManager.getInstance().trackAdEvent(event, map);
        }

        List<JSONObject> events = stat.sendNow();
        assertEquals(Arrays.asList("ad_plaque_default_load", "ad_plaque_default_loaded", "ad_plaque_default_loadfail",
                "ad_plaque_showed", "ad_plaque_home_showed", "ad_plaque_show", "ad_plaque_home_show",
                "ad_plaque_click", "ad_plaque_home_click", "dnwx_other"), names(events));
        // The string "1500" arrives as a number.
        assertEquals(1500, events.get(0).get("show_duration"));
        assertEquals("s9", events.get(3).getString("ad_sid"));

        assertEquals(shows + 1, MMKVUtils.getInt("user_group_plaque", 0));
        assertEquals(within + 1, MMKVUtils.getInt("user_group_adwithin_plaque", 0));
        // Only the registered event reaches the listener.
        assertEquals(Collections.singletonList("dnwx_ad:home"), appointed);
    }
}
