package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.embedapplog.AppLog;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Custom events from the facade: the engine puts them in a session, the pack carries them. */
@RunWith(RobolectricTestRunner.class)
public class AppLogEventsTest {

    @Test
    public void facadeEventStartsASessionOnTheEngine() throws Exception {
        SessionManager session = AppRuntime.getSession();
        assertNotNull(session);
        AppLog.onEventV3("play", new JSONObject().put("id", 1));
        long end = System.currentTimeMillis() + 5000;
        while (session.getCurrentSession() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // the engine made the launch record of a new session for the event (the store's table DDL, a hidden
        // string in BaseEvent.toPairString, stops the rows after this)
        assertNotNull(session.getCurrentSession());
        assertEquals(session.sessionId, session.getCurrentSession().sessionId);
    }

    @Test
    public void packBlobCarriesTheStoredEvent() throws Exception {
        PendingRecord event = new PendingRecord("play", false, new JSONObject().put("id", 1).toString());
        JSONArray events = new JSONArray().put(event.toJson());
        EventPack pack = new EventPack();
        pack.fill(1L, new JSONObject().put("os", "Android"), null, null, null, events, null, null);
        byte[] blob = pack.toContentValues(null).getAsByteArray("");
        String body = new String(blob, StandardCharsets.UTF_8);
        // the body's keys are hidden strings, so the last part put (the events) is the one left
        assertTrue(body, body.contains("\"event\":\"play\"") && body.contains("{\"id\":1}"));
    }
}
