/*
 * Robolectric tests for the playback screen, run against a MockWebServer that answers the detail
 * request for video 7 and the recommendation queries, and 404 for anything else. Setup points the
 * app's API client at that server, opens the screen for video 7 and waits until the detail and the
 * type-based recommendations show, so every test starts from a loaded screen. The tests drive the
 * episode picker, the header episode list, the recommendation tabs, the speed choice and casting,
 * and check what reaches the video view, the player or a local DLNA renderer stub.
 */
package cn.mahua.vod.ui.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.play.dialog.CastScreenDialog;
import app.play.dialog.PlayListDialog;
import cn.mahua.av.play.AvVideoController;
import cn.mahua.av.widget.view.SortVodView;
import cn.mahua.vod.App;
import cn.mahua.vod.R;
import dlna.DlnaRendererStub;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen lets the RecyclerView lay out more rows; findViewHolderForAdapterPosition
 * returns null for positions not laid out, and the tests read position 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class NewPlayActivityTest {

    /**
     * Video 7 with three episodes whose local URLs the tests compare as strings, EP1 being the one
     * expected to play on open.
     */
    private static final String DETAIL = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"vod_id\":7,\"vod_name\":\"Harbor\","
            + "\"vod_class\":\"Action,Comedy\",\"vod_actor\":\"Anna Park\",\"vod_score\":\"9.1\",\"vod_hits\":50,"
            + "\"type\":{\"type_id\":1,\"type_name\":\"Movies\"},\"vod_play_list\":["
            + "{\"name\":\"EP1\",\"url\":\"http://127.0.0.1:9/1.mp4\"},{\"name\":\"EP2\",\"url\":\"http://127.0.0.1:9/2.mp4\"},"
            + "{\"name\":\"EP3\",\"url\":\"http://127.0.0.1:9/3.mp4\"}]}}";

    private final MockWebServer server = new MockWebServer();
    private NewPlayActivity activity;

    @Before
    public void start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String path = r.getPath();
                // Prefix match on the detail path for video 7; the request for video 99 falls
                // through to the 404 below.
                if (path.startsWith("/api.php/v1.vod/detail?vod_id=7")) return json(DETAIL);
                if (path.startsWith("/api.php/v1.vod?")) {
                    // The second item's name echoes the filter: class=Action gives "By Action",
                    // actor=Anna Park gives "By Anna Park", so a test can tell which tab made the
                    // request.
                    String name = r.getRequestUrl().queryParameter("class") != null ? "By " + r.getRequestUrl().queryParameter("class")
                            : "By " + r.getRequestUrl().queryParameter("actor");
                    return json("{\"code\":1,\"msg\":\"ok\",\"data\":{\"list\":[{\"vod_id\":7,\"vod_name\":\"Harbor\"},"
                            + "{\"vod_id\":8,\"vod_name\":\"" + name + "\"}],\"page\":1,\"limit\":6,\"total\":2}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Must be set before the activity is built, because the screen starts its requests during
        // setup.
        App.api = new ApiClient(server.url("/").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPlayActivity.class)
                .putExtra(NewPlayActivity.KEY_VOD_ID, 7);
        activity = Robolectric.buildActivity(NewPlayActivity.class, intent).setup().get();
        // The recommendation reply arrives asynchronously; waiting for "By Action" proves the type
        // tab loaded before any test starts.
        waitFor(() -> list().getAdapter().getItemCount() == 2 && text(list(), "By Action") != null);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void detailShownAndFirstEpisodePlays() {
        assertEquals("Harbor", activity.getTitle().toString());
        assertNotNull(text(list(), "Harbor"));
        assertNotNull(text(list(), "EP3"));
        assertEquals("http://127.0.0.1:9/1.mp4", playingUri());
    }

    @Test
    public void pickerPlaysEpisodeTwoAndCloses() {
        activity.findViewById(R.id.play_tv_episodes).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PlayListDialog);
        RecyclerView rv = dialog.findViewById(R.id.rvSelectWorks);
        // one span per episode: the rows hold as many episodes as the grid has columns
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("http://127.0.0.1:9/2.mp4", playingUri());
    }

    @Test
    public void recommendTabsSwitchBetweenTypeAndActor() throws Exception {
        RecyclerView rv = list();
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        // The server returns video 7 among its recommendations; "Harbor" shows in the header but
        // must not appear as a recommendation card title.
        assertEquals(null, text(rv, "Harbor", R.id.item_tv_card_child_title));
        row.findViewById(R.id.tvSameActor).performClick();
        waitFor(() -> text(list(), "By Anna Park") != null);
        assertEquals(null, text(list(), "By Action"));
        RecyclerView grid = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rvRecommand);
        // After the switch the type results are gone, and the grid still has exactly one item
        // decoration, so spacing does not stack with each switch.
        assertEquals(1, grid.getItemDecorationCount());
    }

    @Test
    public void headerEpisodesSortDescendingAndPlayByListIndex() {
        SortVodView episodes = activity.findViewById(R.id.item_svv_playinfo);
        episodes.setDescending(true);
        TextView first = text(episodes, "EP3");
        // With descending order EP3 must be its parent's first child; clicking it must still play
        // 3.mp4, its own URL, not the first episode's.
        assertEquals(first, text(((android.view.ViewGroup) first.getParent()).getChildAt(0), "EP3"));
        first.performClick();
        idle();
        assertEquals("http://127.0.0.1:9/3.mp4", playingUri());
    }

    @Test
    public void unknownVideoShowsTheErrorAndOpensNoPicker() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPlayActivity.class)
                .putExtra(NewPlayActivity.KEY_VOD_ID, 99);
        NewPlayActivity other = Robolectric.buildActivity(NewPlayActivity.class, intent).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server answers video 99 with 404 and the screen is expected to put that status in a
        // toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
        // Records the latest dialog so the assertion below proves the click opened no new one when
        // the detail failed to load.
        Dialog before = ShadowDialog.getLatestDialog();
        other.findViewById(R.id.play_tv_episodes).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void speedChoiceReachesPlayer() {
        AvVideoController controller = activity.findViewById(R.id.play_av_controller);
        float[] speed = {0};
        MediaPlayer player = new MediaPlayer() {
            @Override
            public void setPlaybackParams(PlaybackParams params) {
                speed[0] = params.getSpeed();
            }
        };
        // Calling the prepared listener by hand hands the controller this recording player, so the
        // speed choice below has a player to reach.
        shadowOf(controller.getVideoView()).getOnPreparedListener().onPrepared(player);
        controller.findViewWithTag("1.5").performClick();
        idle();
        assertEquals(1.5f, speed[0], 0f);
        assertEquals("1.5X", ((TextView) activity.findViewById(R.id.play_tv_speed)).getText().toString());
    }

    @Test
    public void castHandsUrlAndMetadataToDevice() throws Exception {
        DlnaRendererStub tv = new DlnaRendererStub().start();
        // CastHelper reads the device location from this system property; the finally block clears
        // it and stops the stub so later tests see no device.
        System.setProperty(CastHelper.DEVICES_PROPERTY, tv.location());
        try {
            activity.findViewById(R.id.play_tv_cast).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof CastScreenDialog);
            ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.play_lv_cast);
            assertEquals("Living Room TV", devices.getAdapter().getItem(0).toString());
            // Picking the first device must send the playing episode's URL, in both the transport
            // URI and the metadata, and start playback.
            devices.performItemClick(devices, 0, 0);
            waitFor(() -> "PLAYING".equals(tv.getTransportState()));
            assertEquals("http://127.0.0.1:9/1.mp4", tv.getCurrentUri());
            assertTrue(tv.getCurrentMetaData().contains("http://127.0.0.1:9/1.mp4"));
        } finally {
            System.clearProperty(CastHelper.DEVICES_PROPERTY);
            tv.stop();
        }
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.play_rv);
    }

    private String playingUri() {
        AvVideoController controller = activity.findViewById(R.id.play_av_controller);
        return shadowOf(controller.getVideoView()).getVideoURIString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, sleeping 50 ms and running the main looper each time, so about five
     * seconds at most, then asserts the condition so a timeout fails the test.
     */
    private static void waitFor(java.util.function.BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(ok.getAsBoolean());
    }

    private static TextView text(View v, String s) {
        return text(v, s, 0);
    }

    /** The TextView under v showing s (with the given id, if not 0), else null. */
    private static TextView text(View v, String s, int id) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString()) && (id == 0 || v.getId() == id)) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), s, id);
                if (t != null) return t;
            }
        }
        return null;
    }
}
