package app.binder;

import android.text.TextUtils;

import cn.mahua.vod.ui.home.Vod;

/** Which binder shows a video of a list (VodListLinker): large where it has a cover picture, else as a card. */
public final class ListTypeRouter {
    private ListTypeRouter() {
    }

    public static final class ListLinker {
        private ListLinker() {
        }

        public static Class classFor(int position, Vod vod) {
            return TextUtils.isEmpty(vod.getCoverUrl()) ? ChildCardBinder.class : FirstChildCardBinder.class;
        }
    }
}
