/*
 * Holds one video's data and exposes it two ways: through the Vod interface, which the home cards
 * and the list screens read, and through plain getters for the other fields. Nothing here sets a
 * field, so every value comes from whatever fills the object, and each getter returns its stored
 * field unchanged.
 */
package cn.mahua.vod.bean;

import java.util.List;

import cn.mahua.vod.ui.home.Vod;

/** A video of the lists and of the detail call. */
public class VodBean implements Vod {
    private int vod_id;
    private String vod_name;
    private String vod_pic;
    private String vod_pic_thumb;
    private String vod_pic_slide;
    private String vod_blurb;
    private String vod_tip;
    private String vod_remarks;
    /**
     * The score is read by two getters: getHighlightSubtitle for the Vod interface and getVodScore
     * for direct use.
     */
    private String vod_score;
    private String vod_class;
    private String vod_year;
    private int vod_hits;
    private int vod_hits_day;
    private int vod_hits_week;
    private int vod_hits_month;
    private TypeBean type;
    private String vod_actor;
    /**
     * Stays null unless the filling data carries a play list, and getPlayUrls returns it as is, so
     * callers must be ready for null.
     */
    private List<UrlBean> vod_play_list;

    public int getVodId() {
        return vod_id;
    }

    @Override
    public String getName() {
        return vod_name;
    }

    /** The picture. */
    @Override
    public String getIconUrl() {
        return vod_pic;
    }

    public String getThumbnail() {
        return vod_pic_thumb;
    }

    /** The wide picture of large cards. */
    @Override
    public String getCoverUrl() {
        return vod_pic_slide;
    }

    @Override
    public String getBlurb() {
        return vod_blurb;
    }

    @Override
    public String getTipInfo() {
        return vod_tip;
    }

    @Override
    public String getSubtitle() {
        return vod_remarks;
    }

    /**
     * Returns the same value as getVodScore, so a highlighted card shows the score, while
     * getSubtitle shows the remarks.
     */
    @Override
    public String getHighlightSubtitle() {
        return vod_score;
    }

    public String getVodActor() {
        return vod_actor;
    }

    public String getVodScore() {
        return vod_score;
    }

    /** Episodes of the play source (detail only). */
    public List<UrlBean> getPlayUrls() {
        return vod_play_list;
    }

    public String getVodClass() {
        return vod_class;
    }

    public String getVodYear() {
        return vod_year;
    }

    public int getVodHits() {
        return vod_hits;
    }

    public int getVodHitsDay() {
        return vod_hits_day;
    }

    public int getVodHitsWeek() {
        return vod_hits_week;
    }

    public int getVodHitsMonth() {
        return vod_hits_month;
    }

    @Override
    public TypeBean getType() {
        return type;
    }
}
