/*
 * Binds Vod items into the first-child card layout, filling title, blurb, tip badge, subtitle and
 * image on each bind of a recycled holder. It prefers the item's cover URL and falls back to the
 * icon URL. The constructor registers with the default EventBus, and the registration lasts until
 * unregisterEvents is called. Sticky UpdateEvent posts reach onEvent on the main thread and set
 * the scrolling flag, which onBindViewHolder reads to choose between a Glide load and a
 * placeholder. Taps are sent through the binder's own onClick to the ItemClickListener, carrying
 * the Vod stored in the view tag.
 */
package app.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemClickListener;
import app.date.TipStyleProvider;

import cn.mahua.vod.R;
import cn.mahua.vod.bean.UpdateEvent;
import cn.mahua.vod.ui.home.Vod;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import kotlin.Pair;

import me.drakeet.multitype.ItemViewBinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirstChildCardBinder extends ItemViewBinder<Vod, FirstChildCardBinder.FirstChildCardViewHolder> implements View.OnClickListener{
    /**
     * Null until setClickListener is called, and taps are dropped while it is null.
     */
    private ItemClickListener clickListener;

    /**
     * Read only at bind time, so a change affects cards bound afterwards and leaves visible cards
     * as they are.
     */
    public boolean scrolling;


    public FirstChildCardBinder() {
        // Because the subscriber is sticky, registration delivers the last sticky UpdateEvent at
        // once, and scrolling reflects the current state from the start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBindViewHolder(@NonNull FirstChildCardViewHolder holder, @NonNull Vod vod) {
        // Set on each bind so a recycled view's tag always holds the Vod it is showing.
        holder.itemView.setTag(R.id.itemData, vod);
        holder.itemView.setOnClickListener(this);
        holder.getTitle(holder).setText(vod.getName());
        holder.getVodBlurb(holder).setText(vod.getBlurb());
        // The first value of the pair is the badge text and the second is a background resource,
        // both picked from the position and the tip info.
        Pair<String, Integer> tipStyle = TipStyleProvider.pickStyle(holder.getAdapterPosition(), vod.getTipInfo());
        // Empty text hides the badge but keeps its space. The VISIBLE branch restores a badge that
        // a recycled holder may have hidden.
        if(tipStyle.getFirst().isEmpty()){
            holder.getTip(holder).setVisibility(View.INVISIBLE);
        }
        else {
            holder.getTip(holder).setVisibility(View.VISIBLE);
            holder.getTip(holder).setText(tipStyle.getFirst());
            holder.getTip(holder).setBackgroundResource(tipStyle.getSecond());
        }
        // The type name is matched against a string from decodeText. A match styles the subtitle
        // in the primary colour, bold, with the highlighted text.
        if(vod.getType().getTypeName().equals(decodeText("").intern())){
            holder.getUpTitle(holder).setTextColor(ColorUtils.getColor(R.color.colorPrimary));
            holder.getUpTitle(holder).getPaint().setFakeBoldText(true);
            holder.getUpTitle(holder).setText(vod.getHighlightSubtitle());
        }
        else {
            // The white colour and non-bold text are set explicitly to undo the highlighted style
            // that a reused view may still carry.
            holder.getUpTitle(holder).setTextColor(ColorUtils.getColor(cn.mahua.av.R.color.white));
            holder.getUpTitle(holder).setText(vod.getSubtitle());
            holder.getUpTitle(holder).getPaint().setFakeBoldText(false);
        }
        // StringUtils.isEmpty is true for null or zero length. For example, an empty cover with a
        // non-empty icon loads the icon, and if both are empty the placeholder branch runs.
        String iconUrl = vod.getCoverUrl();
        if(StringUtils.isEmpty(iconUrl)){
            iconUrl = vod.getIconUrl();
        }
        // Images are not loaded while the list is scrolling
        if(!TextUtils.isEmpty(iconUrl) && !scrolling){
            // Requests a 10% thumbnail first, caches source and resized images on disk, and skips
            // the fade animation.
            Glide.with(holder.itemView.getContext())
                    .load(iconUrl)
                    .thumbnail(0.1F)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.getIcon(holder));
        }else {
            // Cancels any pending load into this ImageView before the placeholder is set, so a
            // stale result cannot replace it.
            Glide.with(holder.itemView.getContext()).clear(holder.getIcon(holder));
            holder.getIcon(holder).setImageResource(R.drawable.shape_bg_white_icon);
        }
    }

    @NonNull
    @Override
    public FirstChildCardViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflates the first-child layout, which uses the same view IDs as the child card. The
        // view is not attached to the root because RecyclerView adds it itself.
        return new FirstChildCardViewHolder(inflater.inflate(R.layout.item_card_first_child, parent,false));
    }

    /**
     * Caches the five child views, looked up once by ID at construction.
     */
    public static class FirstChildCardViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private ImageView icon;
        @NonNull
        private TextView tip;
        @NonNull
        private TextView upTitle;
        @NonNull
        private TextView title;
        @NonNull
        private TextView vodBlurb;

        public FirstChildCardViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_iv_card_child_icon);
            tip = itemView.findViewById(R.id.item_tv_card_child_tip);
            upTitle = itemView.findViewById(R.id.item_tv_card_child_up_title);
            title = itemView.findViewById(R.id.item_tv_card_child_title);
            vodBlurb = itemView.findViewById(R.id.item_tv_card_child_vod_blurb);
        }

        public static TextView getTitle(FirstChildCardViewHolder holder) {
            return holder.title;
        }


        public static TextView getVodBlurb(FirstChildCardViewHolder holder) {
            return holder.vodBlurb;
        }

        public static TextView getTip(FirstChildCardViewHolder holder) {
            return holder.tip;
        }

        public static TextView getUpTitle(FirstChildCardViewHolder holder) {
            return holder.upTitle;
        }

        public static ImageView getIcon(FirstChildCardViewHolder holder) {
            return holder.icon;
        }

        /**
         * Builds a string of equal length: chars at index mod 4 of 0, 1 or 2 are XORed with their
         * own key, and index mod 4 of 3 is bit-inverted. Casting to char keeps the low 16 bits, so
         * index 4 reuses the first key.
         */
        private static String decodeText(String input) {
            StringBuilder output = new StringBuilder();
            char[] decodes = input.toCharArray();
            for (int i = 0; i < decodes.length; i++) {
                switch (i % 4) {
                    case 0: {
                        output.append((char) (decodes[i] ^ 0x1e531));
                        break;
                    }

                    case 1: {
                        output.append((char) (decodes[i] ^ 0x567672a8));
                        break;
                    }
                    case 2: {
                        output.append((char) (decodes[i] ^ 0xaba0a0f5));
                        break;
                    }

                    default: {
                        output.append((char) ~decodes[i]);
                        break;
                    }
                }
            }
            return output.toString();
        }
    }

    /**
     * Ends the EventBus registration made by the constructor; scrolling then stays at its last
     * value.
     */
    public void unregisterEvents(){
        EventBus.getDefault().unregister(this);
    }

    public void setClickListener(ItemClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A view without the itemData tag yields null and the tap is ignored.
        Object data = v.getTag(R.id.itemData);
        if(data != null && clickListener != null){
            clickListener.onItemClick(v, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onEvent(UpdateEvent event){
        // Delivered on the main thread, the thread that also binds, so the next bind reads the new
        // flag.
        scrolling = event.isScroll;
        System.out.println(decodeText("").intern() + this.scrolling);
    }

    /**
     * The helper that onBindViewHolder and onEvent call. It applies the same index-mod-4 XOR and
     * inversion scheme with its own keys.
     */
    private static String decodeText(String input) {
        StringBuilder output = new StringBuilder();
        char[] decodes = input.toCharArray();
        for (int i = 0; i < decodes.length; i++) {
            switch (i % 4) {
                case 0: {
                    output.append((char) (decodes[i] ^ 0x3e926));
                    break;
                }

                case 1: {
                    output.append((char) (decodes[i] ^ 0x58567b9a));
                    break;
                }
                case 2: {
                    output.append((char) (decodes[i] ^ 0x4327b92a));
                    break;
                }

                default: {
                    output.append((char) ~decodes[i]);
                    break;
                }
            }
        }
        return output.toString();
    }

}
