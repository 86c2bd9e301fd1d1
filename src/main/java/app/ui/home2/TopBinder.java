/*
 * Renders one home-page group: a title, an optional ad and up to three videos in a nested grid.
 * The constructor picks one of five top ad configs from App.startBean by position, and
 * onBindViewHolder decides for each row whether that ad is shown. Clicks flow outward through one
 * TopClickListener. The change view reports onRefreshClick, and a video tap goes from the nested
 * VodBinder to this binder's onItemClick and on to the listener. A null listener drops every
 * click, so setListener must be called first.
 */
package app.ui.home2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.mahua.vod.App;
import cn.mahua.vod.R;
import cn.mahua.vod.bean.StartBean;
import cn.mahua.vod.bean.TopBean;

import com.blankj.utilcode.util.StringUtils;

import app.callback.ItemClickListener;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 首页分组：标题、广告位和最多三个影片
 */
public class TopBinder extends ItemViewBinder<TopBean, TopViewHolder> implements View.OnClickListener, ItemClickListener {
    /**
     * Receives forwarded clicks. It stays null until setListener is called, and every forward
     * checks for null.
     */
    private TopClickListener listener;
    /**
     * The ad chosen once in the constructor. It is null when startBean, its ads or the chosen slot
     * is missing, or when adPosition is outside 0 to 4.
     */
    private StartBean.Ad adConfig;

    /**
     * adPosition 0 to 4 selects the first through fifth top ad; for example, 2 reads
     * getThirdTopAd. Any other value keeps adConfig null, so the ad view is hidden for every row.
     * App.startBean is read only here, so a later change to it does not reach an existing binder.
     */
    public TopBinder(int adPosition) {
        if (App.startBean != null) {
            if (adPosition == 0) {
                if (App.startBean != null && App.startBean.getAds() != null && App.startBean.getAds().getFirstTopAd() != null) {
                    adConfig = App.startBean.getAds().getFirstTopAd();
                }
            } else if (adPosition == 1) {
                if (App.startBean != null && App.startBean.getAds() != null && App.startBean.getAds().getSecondTopAd() != null) {
                    adConfig = App.startBean.getAds().getSecondTopAd();
                }
            } else if (adPosition == 2) {
                if (App.startBean != null && App.startBean.getAds() != null && App.startBean.getAds().getThirdTopAd() != null) {
                    adConfig = App.startBean.getAds().getThirdTopAd();
                }
            } else if (adPosition == 3) {
                if (App.startBean != null && App.startBean.getAds() != null && App.startBean.getAds().getFourthTopAd() != null) {
                    adConfig = App.startBean.getAds().getFourthTopAd();
                }
            } else if (adPosition == 4) {
                if (App.startBean != null && App.startBean.getAds() != null && App.startBean.getAds().getFifthTopAd() != null) {
                    adConfig = App.startBean.getAds().getFifthTopAd();
                }
            }
        }
    }

    @Override
    public void onItemClick(View v, Object object) {
        // Called by the nested VodBinder, with the tapped video as object.
        if (listener != null)
            listener.onItemClick(v, object);
    }

    @Override
    public void onBindViewHolder(@NonNull TopViewHolder holder, @NonNull TopBean item) {
        // Listeners are reattached on every bind because holders are recycled. The child binder
        // belongs to the holder, so it must be told which TopBinder to report to.
        TopViewHolder.getChangeView(holder).setOnClickListener(this);
        TopViewHolder.getChildBinder(holder).setClickListener(this);
        // Shows the ad only when a config exists, its content is non-empty and its status equals
        // 1. In any other case the ad is set to GONE so it takes no space.
        if (adConfig == null || StringUtils.isEmpty(adConfig.getContent()) || adConfig.getStatus() != 1) {
            TopViewHolder.getAdView(holder).setVisibility(View.GONE);
        } else {
            TopViewHolder.getAdView(holder).setVisibility(View.VISIBLE);
            TopViewHolder.getAdView(holder).loadContent(adConfig.getContent());
        }
        TopViewHolder.getTitle(holder).setText(item.getTitle().trim());
        // The holder trims the list to at most three videos.
        TopViewHolder.bindItems(holder, item.getVodList());
    }

    @Override
    @NonNull
    public TopViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TopViewHolder(inflater.inflate(R.layout.item_top, parent, false));
    }

    /**
     * Returns this so that creating the binder and setting its listener can be chained.
     */
    public TopBinder setListener(TopClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the change view registers this handler, so every click here is passed on as a
        // refresh.
        if (listener != null)
            listener.onRefreshClick(v);
    }

    private static String decodeText(String t) {
        StringBuilder s = new StringBuilder();
        char[] ts = t.toCharArray();
        for (int i=0; i<ts.length; i++) {
            switch (i%4) {
                case 0:
                    s.append((char) (ts[i] ^ 0x32374));
                    break;
                case 1:
                    s.append((char) (ts[i] ^ 0x580fa09b));
                    break;
                case 2:
                    s.append((char) (ts[i] ^ 0xea55b9d5));
                    break;
                default:
                    s.append((char) ~ts[i]);
                    break;
            }
        }
        return s.toString();
    }
}
