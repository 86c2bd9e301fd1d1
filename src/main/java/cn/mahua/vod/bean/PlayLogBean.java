package cn.mahua.vod.bean;

/** No member of it is called yet. */
public class PlayLogBean {
}
