/*
 * Startup data whose ads object holds five Ad entries, index_top_1 to index_top_5. Each entry is
 * read through its own ordinal getter, and each Ad carries a content string and a status int.
 */
package cn.mahua.vod.bean;

public class StartBean {
    private Ads ads;

    public Ads getAds() {
        return ads;
    }

    /** Ads of the five home sections. */
    public static class Ads {
        /**
         * The ordinal getters map in order: index_top_1 to getFirstTopAd, through index_top_5 to
         * getFifthTopAd.
         */
        private Ad index_top_1;
        private Ad index_top_2;
        private Ad index_top_3;
        private Ad index_top_4;
        private Ad index_top_5;

        public Ad getFirstTopAd() {
            return index_top_1;
        }

        public Ad getSecondTopAd() {
            return index_top_2;
        }

        public Ad getThirdTopAd() {
            return index_top_3;
        }

        public Ad getFourthTopAd() {
            return index_top_4;
        }

        public Ad getFifthTopAd() {
            return index_top_5;
        }
    }

    public static class Ad {
        private String content;
        private int status;

        public String getContent() {
            return content;
        }

        public int getStatus() {
            return status;
        }
    }
}
