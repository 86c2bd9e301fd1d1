/*
 * Checks that the shared `App.api` client turns a vod list call into the expected query path and
 * parses the JSON envelope into a `PageResult` of `VodBean`. The `TestApiServer` class rule
 * supplies the mock server that answers the one queued response.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import cn.mahua.vod.App;
import cn.mahua.vod.tools.TestApiServer;
import cn.mahua.vod.bean.PageResult;
import cn.mahua.vod.bean.VodBean;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @ClassRule
    public static final TestApiServer api = new TestApiServer();
    private static final MockWebServer server = api.server;

    @Test
    public void pageOfTypeVideosComesBackAsBeans() throws Exception {
        // Page 2, limit 1 and total 3 differ from each other, so each assertion can only pass by
        // reading its own field; the single list entry carries a nested type object.
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"msg\":\"ok\",\"data\":{\"list\":["
                + "{\"vod_id\":7,\"vod_name\":\"Night Train\",\"vod_remarks\":\"HD\",\"type\":{\"type_id\":1,\"type_name\":\"Movies\"}}],"
                + "\"page\":2,\"limit\":1,\"total\":3}}"));

        PageResult<VodBean> result = App.api.create(VodCatalogApi.class)
                .getVods(1, null, null, null, null, null, 2, 1).blockingFirst();

        RecordedRequest request = server.takeRequest();
        // The five null arguments add no query parameters, so only type, page and limit appear in
        // the path, in that order.
        assertEquals("/api.php/v1.vod?type=1&page=2&limit=1", request.getPath());
        assertEquals(1, result.getCode());
        assertEquals(2, result.getData().getPage());
        assertEquals(3, result.getData().getTotal());
        VodBean vod = result.getData().getList().get(0);
        assertEquals(7, vod.getVodId());
        assertEquals("Night Train", vod.getName());
        assertEquals("HD", vod.getSubtitle());
        // The type name comes from the nested `type` object, not from a flat field of the entry.
        assertEquals("Movies", vod.getType().getTypeName());
    }
}
