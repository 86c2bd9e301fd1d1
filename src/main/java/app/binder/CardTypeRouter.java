package app.binder;

import cn.mahua.vod.ui.home.Vod;

/** Which binder shows a video of a type's card grid (VodCardLinker): the first one large, the rest as cards. */
public final class CardTypeRouter {
    private CardTypeRouter() {
    }

    public static final class CardLinker {
        private CardLinker() {
        }

        public static Class classFor(int position, Vod vod) {
            return position == 0 ? FirstChildCardBinder.class : ChildCardBinder.class;
        }
    }
}
