/*
 * Holds a single field, live_name, which getName returns.
 */
package cn.mahua.vod.bean;

/** A live channel. */
public class LiveBean {
    private String live_name;

    public String getName() {
        return live_name;
    }
}
