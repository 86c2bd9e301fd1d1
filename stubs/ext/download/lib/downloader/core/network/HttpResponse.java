// Stand-in for the ad SDK's download library (not served): one response of the HTTP hook.
package ext.download.lib.downloader.core.network;

import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse {
    void cancel();

    void disconnect();

    InputStream getInputStream() throws IOException;

    int getResponseCode() throws IOException;

    String getResponseHeaderField(String name);
}
