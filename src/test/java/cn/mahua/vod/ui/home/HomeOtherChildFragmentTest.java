/*
 * Drives the home tab that lists one type's videos, a HomeOtherChildFragment inside MainActivity,
 * against TestApiServer routes. typeTabList waits for the types, switches to that type's page and
 * waits for two rows. The tests then check titles and the request made, pull-to-refresh, next-page
 * loading at the list's end, and a click that opens the player. Routes are set once per class and
 * restored after the paging test changes them, while recorded paths are cleared before each test.
 */
package cn.mahua.vod.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.mahua.vod.R;
import cn.mahua.vod.bean.VodBean;
import cn.mahua.vod.tools.TestApiServer;
import cn.mahua.vod.ui.MainActivity;
import cn.mahua.vod.ui.play.NewPlayActivity;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeOtherChildFragmentTest {
    @ClassRule
    public static final TestApiServer api = new TestApiServer();

    @BeforeClass
    public static void routes() {
        // A total of 2 equals the two videos on page 1, so by default there is no next page.
        routes(2);
    }

    /** The type, and a first page of two videos out of the given total. */
    private static void routes(int total) {
        // A single type with id 4, so the pager holds the fixed first tab plus this type's tab.
        api.route("/api.php/v1.vod/types", "{\"list\":[{\"type_id\":4,\"type_name\":\"Anime\"}],\"page\":1,\"limit\":20,\"total\":1}");
        // Routes match on the encoded path only, so every /api.php/v1.vod request gets this same
        // page whatever its query. With total 40 and limit 18, more pages remain.
        api.route("/api.php/v1.vod", "{\"list\":["
                + "{\"vod_id\":31,\"vod_name\":\"Moon Cats\",\"type\":{\"type_id\":4,\"type_name\":\"Anime\"}},"
                + "{\"vod_id\":32,\"vod_name\":\"Ninja Days\",\"type\":{\"type_id\":4,\"type_name\":\"Anime\"}}],"
                + "\"page\":1,\"limit\":18,\"total\":" + total + "}");
    }

    @Before
    public void forgetRequests() {
        // Only the recorded paths are cleared; the routes set in routes() stay for the whole
        // class.
        api.paths.clear();
    }

    /** The type's tab of the main activity, once its list shows. */
    private static RecyclerView typeTabList(MainActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.home_pager);
        // Two pages: the fixed first tab plus the tab for type 4.
        TestApiServer.idleUntil(() -> pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        // The pager creates the fragment, so it is looked up by class among the manager's
        // fragments; get() throws if none is found.
        Fragment tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeOtherChildFragment).findFirst().get();
        RecyclerView list = tab.requireView().findViewById(R.id.home_list);
        // Waits until both video rows are laid out, which needs the vod route answered.
        TestApiServer.idleUntil(() -> list.getChildCount() == 2);
        return list;
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.item_tv_card_child_title)).getText().toString();
    }

    @Test
    public void typeTabListsThatTypesVideos() throws Exception {
        RecyclerView list = typeTabList(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertEquals("Moon Cats", title(list, 0));
        assertEquals("Ninja Days", title(list, 1));
        // The first load is expected to ask for page 1 of type 4 with a limit of 18.
        assertEquals(1, api.count("/api.php/v1.vod?type=4&page=1&limit=18"));
    }

    @Test
    public void pullToRefreshAsksTheServerAgain() throws Exception {
        RecyclerView list = typeTabList(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Counted by prefix, so the refresh's request is counted whatever its page parameter.
        int before = api.count("/api.php/v1.vod?type=4");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // The listener is read from the private field mListener and called directly, which is the
        // call a swipe gesture would trigger.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        // Waits until exactly one more request has been made and the refresh indicator is off
        // again.
        TestApiServer.idleUntil(() -> api.count("/api.php/v1.vod?type=4") == before + 1 && !refresh.isRefreshing());
    }

    /** The list settling at its end asks once for the next page, and asks for that page again after it failed. */
    @Test
    public void nextPageIsAskedOnceAndAgainAfterAFailure() throws Exception {
        // A total of 40 means a next page exists. The finally block restores total 2 so later
        // tests see the default.
        routes(40);
        try {
            RecyclerView list = typeTabList(Robolectric.buildActivity(MainActivity.class).setup().get());
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
            Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
            listeners.setAccessible(true);
            // Takes the first scroll listener registered on the list as the tab's end-of-list
            // listener.
            RecyclerView.OnScrollListener atEnd = ((java.util.List<RecyclerView.OnScrollListener>) listeners.get(list)).get(0);
            // Scrolls far past the content so the list sits at its end when the listener checks.
            list.scrollBy(0, 10_000);
            // reset also drops the routes, so the next-page request gets a 404: this is the
            // failure case.
            api.reset();

            atEnd.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
            // Two idle events in a row must still produce a single request, since the wait below
            // needs the count to be exactly 1.
            atEnd.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
            TestApiServer.idleUntil(() -> api.count("/api.php/v1.vod?type=4") == 1 && !refresh.isRefreshing());
            // Restores the routes so the retry succeeds; the final check expects both requests to
            // ask for page 2.
            routes(40);
            list.scrollBy(0, 10_000);
            atEnd.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
            TestApiServer.idleUntil(() -> api.count("/api.php/v1.vod?type=4") == 2 && !refresh.isRefreshing());

            // Both the failed request and the retry asked for page 2.
            assertEquals(2, api.count("/api.php/v1.vod?type=4&page=2&"));
        } finally {
            routes();
        }
    }

    @Test
    public void clickOnAVideoReachesItsListenerWithTheVideo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = typeTabList(main);
        // Clears the log so that entry 0 under HomeList is the click's message.
        ShadowLog.clear();

        View second = list.getChildAt(1);
        // Clicking the second row must log its title under the tag HomeList and start
        // NewPlayActivity.
        second.performClick();

        assertEquals("clicked: Ninja Days", ShadowLog.getLogsForTag("HomeList").get(0).msg);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(NewPlayActivity.class.getName(), play.getComponent().getClassName());
        // The vod id extra must match the VodBean stored in the row view's itemData tag.
        assertEquals(((VodBean) second.getTag(R.id.itemData)).getVodId(), play.getIntExtra(NewPlayActivity.KEY_VOD_ID, 0));
    }
}
