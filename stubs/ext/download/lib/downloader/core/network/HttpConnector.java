// Stand-in for the ad SDK's download library (not served): the HTTP hook the downloader fetches through.
package ext.download.lib.downloader.core.network;

import com.ss.android.socialbase.downloader.model.HttpHeaderPair;

import java.io.IOException;
import java.util.List;

public interface HttpConnector {
    HttpResponse downloadWithConnection(int chunkIndex, String url, List<HttpHeaderPair> headers) throws IOException;
}
