/*
 * Mutable holder for one touch on an ad view: its type, a clicked flag, the down and up
 * coordinates, the area width and height, a click count and a target URL. Values are set field by
 * field, and fields never set keep 0, false or null.
 */
package com.bytedance.sdk.openadsdk.core.config;

/**
 * 触摸信息类
 * 用于记录用户在广告界面上的触摸事件信息
 *
 */
public class TouchInfo {
    /**
     * 触摸事件类型
     *
     */
    private int touchType;

    /**
     * 是否触发点击事件
     *
     */
    private boolean clicked;

    /**
     * 触摸按下时的X坐标
     *
     */
    private double downX;

    /**
     * 触摸按下时的Y坐标
     *
     */
    private double downY;

    /**
     * 触摸抬起时的X坐标
     *
     */
    private double upX;

    /**
     * 触摸抬起时的Y坐标
     *
     */
    private double upY;

    /**
     * 触摸区域宽度
     *
     */
    private double width;

    /**
     * 触摸区域高度
     *
     */
    private double height;

    /**
     * 点击次数
     *
     */
    private int clickCount;

    /**
     * 点击跳转的目标URL
     *
     */
    private String clickUrl;

    public int getTouchType() {
        return touchType;
    }

    public boolean isClicked() {
        return clicked;
    }

    public double getDownX() {
        return downX;
    }

    public double getDownY() {
        return downY;
    }

    public double getUpX() {
        return upX;
    }

    public double getUpY() {
        return upY;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setTouchType(final int touchType) {
        this.touchType = touchType;
    }

    /**
     * The down and up coordinates are set independently. Nothing checks that an up point exists or
     * lies inside the stored width and height.
     */
    public void setDownY(final double downY) {
        this.downY = downY;
    }

    public void setUpX(final double upX) {
        this.upX = upX;
    }

    public void setUpY(final double upY) {
        this.upY = upY;
    }

    public void setWidth(final double width) {
        this.width = width;
    }

    public void setHeight(final double height) {
        this.height = height;
    }

    /**
     * Not kept in step with clickCount. Setting one leaves the other unchanged.
     */
    public void setClicked(final boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * Accepts any int, including 0 or negative values.
     */
    public void setClickCount(final int clickCount) {
        this.clickCount = clickCount;
    }

    public void setDownX(final double downX) {
        this.downX = downX;
    }

    public void setClickUrl(final String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * 解码混淆字符串
     */
    private static String decrypt(final String url) {
        // Per char, index mod 4 selects XOR with one of three constants (indexes 0 to 2) or
        // bitwise NOT (index 3), truncated to 16 bits by the char cast.
        final StringBuilder sb = new StringBuilder();
        final char[] arChar = url.toCharArray();
        char cNext;
        for (int i = 0; i < arChar.length; i++) {
            switch (i % 4) {
                case 0:
                    cNext = (char) (arChar[i] ^ 0x35a11);
                    sb.append(cNext);
                    break;
                case 3:
                    cNext = (char) ~arChar[i];
                    sb.append(cNext);
                    break;
                case 1:
                    cNext = (char) (arChar[i] ^ 0x581f895b);
                    sb.append(cNext);
                    break;
                case 2:
                    cNext = (char) (arChar[i] ^ 0x1f7ede6b);
                    sb.append(cNext);
            }
        }
        return sb.toString();
    }
}
