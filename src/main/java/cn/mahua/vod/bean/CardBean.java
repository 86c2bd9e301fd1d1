package cn.mahua.vod.bean;

/** A category card of the home page (category call with need_vod): a section with its videos. */
public class CardBean extends TopBean {
}
