package cn.mahua.av;

/** No member of it is called yet. */
public class CheckVodTrySeeBean {
}
