/*
 * Holds four topic fields named after their JSON keys. The getters rename them: topic_pic is
 * returned by getCover and topic_blurb by getInfo.
 */
package cn.mahua.vod.bean;

/** A topic of the topic list. */
public class SpecialtTopicBean {
    private int topic_id;
    private String topic_name;
    private String topic_pic;
    private String topic_blurb;

    public int getTopicId() {
        return topic_id;
    }

    public String getName() {
        return topic_name;
    }

    public String getCover() {
        return topic_pic;
    }

    public String getInfo() {
        return topic_blurb;
    }
}
