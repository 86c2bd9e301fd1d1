package app.net.error;

/** Writing a downloaded body failed. */
public class DownloadError extends RequestError {
    public DownloadError(String message) {
        super(message);
    }
}
