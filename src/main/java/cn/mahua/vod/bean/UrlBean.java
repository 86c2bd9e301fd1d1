package cn.mahua.vod.bean;

/** One episode of a play source. */
public class UrlBean {
    private String name;

    public String getName() {
        return name;
    }
}
