package cn.mahua.vod.bean;

/** Posted (sticky) while a list scrolls: the card binders stop loading images. */
public class UpdateEvent {
    public boolean isScroll;

    public UpdateEvent(boolean isScroll) {
        this.isScroll = isScroll;
    }
}
