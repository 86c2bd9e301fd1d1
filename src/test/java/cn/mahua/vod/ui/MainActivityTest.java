/*
 * Robolectric tests of MainActivity against TestApiServer. One routes the types endpoint and waits
 * for the pager to show one tab per type after a fixed first tab, then checks that the first tab
 * requests its sections. The other clicks each menu item and checks which activity is started.
 */
package cn.mahua.vod.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import cn.mahua.vod.R;
import cn.mahua.vod.tools.TestApiServer;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @ClassRule
    public static final TestApiServer api = new TestApiServer();

    @Test
    public void tabsAreTitledFromTheServersTypes() throws Exception {
        // Two types from the server, so the pager should end with three pages: the fixed first
        // title, then Movies and Series.
        api.route("/api.php/v1.vod/types", "{\"list\":[{\"type_id\":1,\"type_name\":\"Movies\"},"
                + "{\"type_id\":2,\"type_name\":\"Series\"}],\"page\":1,\"limit\":20,\"total\":2}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.home_pager);
        // idleUntil pumps the looper until the adapter reflects the loaded types, and throws after
        // about 5 s.
        TestApiServer.idleUntil(() -> pager.getAdapter().getCount() == 3);

        assertEquals(main.getString(R.string.home_first_title), pager.getAdapter().getPageTitle(0));
        assertEquals("Movies", pager.getAdapter().getPageTitle(1));
        assertEquals("Series", pager.getAdapter().getPageTitle(2));
        // the first tab asks for its sections
        TestApiServer.idleUntil(() -> api.count("/api.php/v1.main/category?need_vod=true") == 1);
    }

    @Test
    public void menuOpensEachListScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu items are numbered from 1, so item i+1 must open LIST_SCREENS[i].
        for (int i = 0; i < MainActivity.LIST_SCREENS.length; i++) {
            shadowOf(main).clickMenuItem(i + 1);
            // getNextStartedActivity removes the recorded intent, so each iteration sees only the
            // activity started by its own click.
            assertEquals(MainActivity.LIST_SCREENS[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
