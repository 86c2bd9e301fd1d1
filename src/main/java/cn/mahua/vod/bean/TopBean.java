package cn.mahua.vod.bean;

import java.util.List;

/** A home section: a title and its videos. */
public class TopBean {
    private String title;
    private List<VodBean> vod_list;

    public String getTitle() {
        return title;
    }

    public List<VodBean> getVodList() {
        return vod_list;
    }
}
