package app.model;

/**
 * A media item to cast: id, title, play URI and duration (ms); ReportBuilder makes its DIDL metadata.
 */
public class CellProvider {

    public String id;
    public String title;
    public String uri;
    private final long duration;

    public CellProvider(String id, String title, String uri, long duration) {
        this.id = id;
        this.title = title;
        this.uri = uri;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
