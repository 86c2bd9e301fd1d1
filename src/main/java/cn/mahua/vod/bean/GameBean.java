package cn.mahua.vod.bean;

/** A game of the game list. */
public class GameBean {
    private String cover_url;

    public String getCoverUrl() {
        return cover_url;
    }
}
