/*
 * Robolectric tests that open each list screen against a local API server, wait until its list has
 * laid out the expected rows, then check the rows' text and what a click does. Each test routes
 * one API path to a canned JSON body, starts the activity and finds its list by walking the
 * content view. Clicks are checked either through the next started activity or through messages
 * logged under the screen's tag. The server is shared by the class and reset, with the log, before
 * every test.
 */
package cn.mahua.vod.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.mahua.vod.R;
import cn.mahua.vod.bean.UpdateEvent;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import org.greenrobot.eventbus.EventBus;
import cn.mahua.vod.tools.TestApiServer;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    @ClassRule
    public static final TestApiServer api = new TestApiServer();
    private static final String TYPE = "\"type\":{\"type_id\":1,\"type_name\":\"Movies\"}";
    /**
     * Three videos in a fixed order; tests check the first and third names to prove the rows keep
     * this order.
     */
    private static final String VODS = "[{\"vod_name\":\"Red Canyon\",\"vod_class\":\"Action\"," + TYPE + "},"
            + "{\"vod_name\":\"Night Train\",\"vod_class\":\"Drama\"," + TYPE + "},"
            + "{\"vod_name\":\"Paper Moon\",\"vod_class\":\"Comedy\"," + TYPE + "}]";

    @Before
    public void reset() {
        // Without this reset a route or request count from an earlier test would leak into the
        // next, and a check like the ranking test's count of one would fail.
        api.reset();
        // Clears the log so that lastClick's index 0 is the first click of the current test.
        ShadowLog.clear();
    }

    private static String page(String list) {
        // Wraps a JSON array as a single page: page 1, limit 20, total 3, matching the three-item
        // lists the tests pass.
        return "{\"list\":" + list + ",\"page\":1,\"limit\":20,\"total\":3}";
    }

    /** The activity's list (a RecyclerView or a ListView/GridView), once it shows the given number of rows. */
    private static ViewGroup shownList(Activity activity, int rows) throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A one-slot array lets the lambda below store the list it finds, since a lambda cannot
        // assign a local variable.
        ViewGroup[] list = new ViewGroup[1];
        // Waits until the list exists, its adapter reports the wanted count and as many row views
        // are attached; the last check makes getChildAt(row) in text() match the adapter position,
        // e.g. rows=3 needs children 0, 1 and 2.
        TestApiServer.idleUntil(() -> (list[0] = find(content)) != null && items(list[0]) == rows && list[0].getChildCount() == rows);
        return list[0];
    }

    private static int items(ViewGroup list) {
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount() : ((AbsListView) list).getAdapter().getCount();
    }

    /**
     * Depth-first search returning the first RecyclerView or AbsListView under v, or null; a list
     * nested inside another list is never reached because the outer one is returned first.
     */
    private static ViewGroup find(View v) {
        if (v instanceof RecyclerView || v instanceof AbsListView) return (ViewGroup) v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ViewGroup found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String text(ViewGroup list, int row, int id) {
        // Reads the row by child index, which equals its position only while every row is
        // attached, as shownList ensures.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String lastClick() {
        // Index 0 is the earliest message logged under the tag since ShadowLog.clear(), so in a
        // test with several clicks later ones are read at index 1 and up, as the games test does.
        return ShadowLog.getLogsForTag(ListScreenActivity.TAG).get(0).msg;
    }

    @Test
    public void rankingShowsTheRankedVideosInOrder() throws Exception {
        api.route("/api.php/v1.vod/vodphb", page(VODS));
        ViewGroup list = shownList(Robolectric.setupActivity(RankActivity.class), 3);

        assertEquals("Red Canyon", text(list, 0, R.id.tv_name));
        assertEquals("Paper Moon", text(list, 2, R.id.tv_name));
        // Exactly one request with this query: the ranking opens on daily hits, type 0, first page
        // of 20.
        assertEquals(1, api.count("/api.php/v1.vod/vodphb?order_by=hits_day&type=0&page=1&limit=20"));
        list.getChildAt(1).performClick();
        assertEquals("clicked: Night Train", lastClick());
    }

    @Test
    public void topicsShowInOrderAndAClickOpensTheTopic() throws Exception {
        api.route("/api.php/v1.topic/topicList", page("[{\"topic_id\":5,\"topic_name\":\"Summer\",\"topic_blurb\":\"a\"},"
                + "{\"topic_id\":6,\"topic_name\":\"Family\",\"topic_blurb\":\"b\"},{\"topic_id\":7,\"topic_name\":\"Laughs\",\"topic_blurb\":\"c\"}]"));
        Activity screen = Robolectric.setupActivity(TopicListActivity.class);
        AbsListView list = (AbsListView) shownList(screen, 3);

        assertEquals("Summer", text(list, 0, R.id.topic_name));
        assertEquals("b", text(list, 1, R.id.topic_info));
        assertEquals("Laughs", text(list, 2, R.id.topic_name));
        // Position and id 1 pick the second topic, whose topic_id is 6; the started intent must
        // carry that id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra(TopicDetailActivity.TOPIC_ID, 0));
    }

    @Test
    public void topicDetailShowsItsVideosInOrder() throws Exception {
        api.route("/api.php/v1.topic/topicDetail", "{\"topic_name\":\"Family\",\"topic_blurb\":\"b\",\"vod_list\":" + VODS + "}");
        Intent intent = new Intent().putExtra(TopicDetailActivity.TOPIC_ID, 6);
        ViewGroup list = shownList(Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get(), 3);

        assertEquals(1, api.count("/api.php/v1.topic/topicDetail?topic_id=6"));
        assertEquals("Red Canyon", text(list, 0, R.id.item_tv_card_child_title));
        assertEquals("Paper Moon", text(list, 2, R.id.item_tv_card_child_title));
        list.getChildAt(0).performClick();
        assertEquals("clicked: Red Canyon", lastClick());
    }

    /** A card bound again while the list scrolls drops its earlier image request, so that image can't land on it. */
    @Test
    public void cardReboundWhileScrollingDropsItsEarlierImageRequest() throws Exception {
        // A single video whose picture URL points at the local server, so binding the card starts
        // a real image request.
        api.route("/api.php/v1.topic/topicDetail", "{\"topic_name\":\"Family\",\"vod_list\":[{\"vod_name\":\"Red Canyon\","
                + "\"vod_pic\":\"" + api.server.url("/a.jpg") + "\"," + TYPE + "}]}");
        Intent intent = new Intent().putExtra(TopicDetailActivity.TOPIC_ID, 6);
        RecyclerView list = (RecyclerView) shownList(Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get(), 1);
        RecyclerView.ViewHolder card = list.getChildViewHolder(list.getChildAt(0));
        ImageView icon = card.itemView.findViewById(R.id.item_iv_card_child_icon);
        // Glide keeps the active request on the view, so a fresh target over the same ImageView
        // reads it back; non-null means the first bind started a load.
        assertNotNull(new DrawableImageViewTarget(icon).getRequest());
        EventBus.getDefault().post(new UpdateEvent(true));
        list.getAdapter().onBindViewHolder(card, 0);
        assertNull(new DrawableImageViewTarget(icon).getRequest());
    }

    @Test
    public void gamesShowInOrder() throws Exception {
        api.route("/api.php/v1.youxi/index", page("[{\"game_name\":\"Block Puzzle\"},{\"game_name\":\"Racing Star\"},{\"game_name\":\"Word Hunt\"}]"));
        AbsListView grid = (AbsListView) shownList(Robolectric.setupActivity(GameActivity.class), 3);

        // Clicks last row first, then first row; the log holds them in click order at indexes 0
        // and 1.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("clicked: Word Hunt", lastClick());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("clicked: Block Puzzle", ShadowLog.getLogsForTag(ListScreenActivity.TAG).get(1).msg);
    }

    @Test
    public void liveChannelsShowInOrder() throws Exception {
        api.route("/api.php/v1.zhibo", page("[{\"live_name\":\"News 24\"},{\"live_name\":\"Sports One\"},{\"live_name\":\"Music Live\"}]"));
        AbsListView list = (AbsListView) shownList(Robolectric.setupActivity(LiveActivity.class), 3);

        assertEquals("News 24", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Music Live", ((TextView) list.getChildAt(2)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("clicked: Sports One", lastClick());
    }

    @Test
    public void tasksShowInOrder() throws Exception {
        // Unlike the other routes, the task reply has only a list key, without the paging fields
        // page() adds.
        api.route("/api.php/v1.user/task", "{\"list\":[{\"title\":\"Sign in\",\"info\":\"once a day\",\"time\":\"Daily\"},"
                + "{\"title\":\"Watch\",\"info\":\"30 minutes\",\"time\":\"Daily\"},{\"title\":\"Share\",\"info\":\"a friend\",\"time\":\"Once\"}]}");
        ViewGroup list = shownList(Robolectric.setupActivity(TaskActivity.class), 3);

        assertEquals("Sign in", text(list, 0, R.id.item_tv_task_t1));
        assertEquals("30 minutes", text(list, 1, R.id.item_tv_task_t2));
        assertEquals("Once", text(list, 2, R.id.item_tv_task_t3));
    }
}
