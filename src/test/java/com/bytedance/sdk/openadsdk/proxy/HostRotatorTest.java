package com.bytedance.sdk.openadsdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HostRotatorTest {
    @After
    public void tearDown() {
        HostRotator.getFailedHosts().clear();
        HostRotator.getSlowHosts().clear();
        SdkConfig.maxRounds = null;
    }

    private static List<String> drain(HostRotator rotator) {
        List<String> order = new ArrayList<>();
        while (rotator.hasNext()) {
            order.add(rotator.next().host);
        }
        return order;
    }

    /** A host that failed falls behind a slow one and the healthy ones; the list is tried for one round. */
    @Test
    public void failedAndSlowHostsAreTriedLast() {
        List<String> hosts = Arrays.asList("a", "b", "c");
        HostRotator first = new HostRotator(hosts);
        first.next().markFailed();
        first.next().markSlow();
        assertEquals(Arrays.asList("c", "b", "a"), drain(new HostRotator(hosts)));
    }

    /** A single source is tried twice by default; the setting sets the rounds. */
    @Test
    public void roundsFollowTheSetting() {
        assertEquals(Arrays.asList("a", "a"), drain(new HostRotator(Arrays.asList("a"))));
        SdkConfig.maxRounds = 2;
        HostRotator two = new HostRotator(Arrays.asList("a", "b"));
        assertEquals(Arrays.asList("a", "b", "a", "b"), drain(two));
        assertFalse(two.hasNext());
    }
}
