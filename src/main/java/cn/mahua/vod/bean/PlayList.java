package cn.mahua.vod.bean;

import java.util.List;

/** Header of the play page: the video, its episodes and the one playing. */
public class PlayList {
    private final VodBean vod;
    private final List<UrlBean> urls;
    private int current;

    public PlayList(VodBean vod, List<UrlBean> urls) {
        this.vod = vod;
        this.urls = urls;
    }

    public VodBean getVod() {
        return vod;
    }

    public List<UrlBean> getUrls() {
        return urls;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}
