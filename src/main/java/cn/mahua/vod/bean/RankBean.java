package cn.mahua.vod.bean;

/** A page of a ranking: the videos in rank order. */
public class RankBean extends Page<VodBean> {
}
