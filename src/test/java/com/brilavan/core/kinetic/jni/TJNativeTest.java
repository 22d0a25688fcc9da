package com.brilavan.core.kinetic.jni;

import static org.junit.Assert.assertEquals;

import com.brilavan.stub.StatServer;
import com.brilavan.tj.dnstatistics.StatServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TJNativeTest {
    @Rule
    public StatServerRule stat = new StatServerRule();

    @Test
    public void reportKafkaPostsTheDataToTheSetting() throws Exception {
        // Type 3 must post the JSON unchanged to /d/v1/postSdkData on the stub server the rule
        // provides.
        TJNative.reportKafka(3, "{\"event\":\"native_start\"}");
        // Waits up to 10000 ms for the first batch.
        StatServer.Batch batch = stat.server.awaitBatches(1, 10000).get(0);
        assertEquals("/d/v1/postSdkData", batch.path);
        assertEquals("{\"event\":\"native_start\"}", batch.body);
    }
}
