/*
 * App config with a single value, tip_style, read through getTipStyle.
 */
package cn.mahua.vod.bean;

public class AppConfigBean {
    private String tip_style;

    public String getTipStyle() {
        return tip_style;
    }
}
