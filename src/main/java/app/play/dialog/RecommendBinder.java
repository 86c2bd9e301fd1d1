/*
 * Renders a recommendation block with two tabs, same type and same actor, and a nested
 * RecyclerView of the RecommendBean's VodBeans. The bean's type decides which tab is highlighted.
 * Tapping a tab only reports 0 or 1 to the optional TabSelectListener; the binder itself does not
 * recolor the tabs or change the list on a tap. Each bind builds a fresh layout manager and
 * CardChildAdapter for the nested list.
 */
package app.play.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.home.DividerItemDecoration;

import cn.mahua.vod.R;
import cn.mahua.vod.bean.RecommendBean;
import cn.mahua.vod.bean.VodBean;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Register a listener through setListener to receive tab taps; without one, taps do nothing.
 */
public class RecommendBinder extends
        ItemViewBinder<RecommendBean, RecommendBinder.RecommendViewHolder> {

    private TabSelectListener listener;

    @NonNull
    @Override
    public RecommendViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_recommend, parent, false);
        return new RecommendViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendViewHolder holder,
            @NonNull RecommendBean item) {
        // Type 0 shows the same-type tab in colorPrimary and greys the other. Any other value, not
        // just 1, highlights the same-actor tab instead.
        if (item.getType() == 0) {
            holder.sameTypeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.colorPrimary));
            holder.sameActorView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.gray_999));
        } else {
            holder.sameTypeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.gray_999));
            holder.sameActorView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.colorPrimary));
        }
        // The listener field is read at click time, so a listener set after binding still receives
        // taps.
        holder.sameTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSelect(0);
            }
        });
        holder.sameActorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSelect(1);
            }
        });
        // There are three spans, but the lookup below gives every position all 3. Each card
        // therefore takes a full row; for example, five VodBeans give five rows.
        GridLayoutManager layoutManager = new GridLayoutManager(holder.itemView.getContext(), 3, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 3;
            }
        });
        DividerItemDecoration gridDivider = new DividerItemDecoration(holder.itemView.getContext(), 0, false);
        gridDivider.setDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.divider_image));
        // Recycled holders keep their decorations, so the divider is added only on the first bind.
        // Later binds build a divider that is never attached.
        if (holder.recommendView.getItemDecorationCount() == 0) holder.recommendView.addItemDecoration(gridDivider);
        holder.recommendView.setLayoutManager(layoutManager);
        // A new adapter on each bind means the nested list is rebuilt from getVodList() every
        // time.
        CardChildAdapter cardChildAdapter = new CardChildAdapter(item.getVodList());
        holder.recommendView.setAdapter(cardChildAdapter);
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {

        public TextView sameTypeView;
        public TextView sameActorView;
        public TextView changeView;
        public RecyclerView recommendView;

        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            sameTypeView = (TextView) itemView.findViewById(R.id.tvSameType);
            sameActorView = (TextView) itemView.findViewById(R.id.tvSameActor);
            changeView = (TextView) itemView.findViewById(R.id.tvChange);
            recommendView = (RecyclerView) itemView.findViewById(R.id.rvRecommand);
        }
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to its enclosing
     * RecommendBinder.
     */
    public class CardChildAdapter extends BaseQuickAdapter<VodBean, BaseViewHolder> {

        public CardChildAdapter(List<VodBean> data) {
            super(R.layout.item_card_child, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, VodBean item) {
            // Hides the tip and upper title of item_card_child, leaving only the title and icon.
            baseViewHolder.setVisible(R.id.item_tv_card_child_tip, false);
            baseViewHolder.setVisible(R.id.item_tv_card_child_up_title, false);
            baseViewHolder.setText(R.id.item_tv_card_child_title, item.getName());
            String icon = item.getThumbnail();
            // The thumbnail is used when present; a null or empty thumbnail falls back to
            // getIconUrl(). Glide first shows a tenth-size thumbnail, then the full image, and
            // caches both the source and the transformed data on disk.
            if (StringUtils.isEmpty(icon)) icon = item.getIconUrl();
            ((RequestBuilder<?>) Glide.with(baseViewHolder.itemView.getContext())
                    .load(icon)
                    .thumbnail(0.1F)
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into((ImageView) baseViewHolder.getView(R.id.item_iv_card_child_icon));
        }
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public RecommendBinder setListener(TabSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * pos is 0 for the same-type tab and 1 for the same-actor tab.
     */
    public interface TabSelectListener {
        void onSelect(int pos);
    }
}
