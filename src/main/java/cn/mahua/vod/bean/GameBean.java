package cn.mahua.vod.bean;

/** A game of the game list. */
public class GameBean {
    private String game_name;
    private String cover_url;

    public String getName() {
        return game_name;
    }

    public String getCoverUrl() {
        return cover_url;
    }
}
