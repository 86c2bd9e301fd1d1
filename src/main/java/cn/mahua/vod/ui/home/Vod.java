package cn.mahua.vod.ui.home;

import cn.mahua.vod.bean.TypeBean;

/** A video as the home cards show it. */
public interface Vod {
    String getName();

    /** Badge text. */
    String getTipInfo();

    String getBlurb();

    /** Text over the cover (remarks). */
    String getSubtitle();

    /** Text over the cover for the highlighted type (score). */
    String getHighlightSubtitle();

    String getIconUrl();

    String getCoverUrl();

    TypeBean getType();
}
