/*
 * Holds a topic's name, blurb and video list under their JSON key names; getInfo returns
 * topic_blurb.
 */
package cn.mahua.vod.bean;

import java.util.List;

/** A topic with its videos. */
public class TopicDetailBean {
    private String topic_name;
    private String topic_blurb;
    private List<VodBean> vod_list;

    public String getName() {
        return topic_name;
    }

    public String getInfo() {
        return topic_blurb;
    }

    public List<VodBean> getVodList() {
        return vod_list;
    }
}
