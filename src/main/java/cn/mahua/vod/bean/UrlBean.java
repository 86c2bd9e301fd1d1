package cn.mahua.vod.bean;

/** One episode of a play source. */
public class UrlBean {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
