package cn.mahua.vod.bean;

import java.util.List;

/** Recommendations of the play page: type 0 = same type, else same actor. */
public class RecommendBean {
    private int type;
    private List<VodBean> vod_list;

    public RecommendBean(int type, List<VodBean> vodList) {
        this.type = type;
        this.vod_list = vodList;
    }

    public int getType() {
        return type;
    }

    public List<VodBean> getVodList() {
        return vod_list;
    }
}
