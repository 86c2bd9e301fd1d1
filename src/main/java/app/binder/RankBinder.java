/*
 * Binds a VodBean to a ranked list card for a multitype adapter. onCreateViewHolder inflates the
 * card layout, RankViewHolder looks up its child views once, and onBindViewHolder fills them on
 * each bind. The adapter position picks the rank badge, and the rankType passed to the constructor
 * picks which hit counter is shown; the cover image is loaded through Glide. Taps on the card's
 * total view reach this binder's onClick, which hands them to the listener set with
 * setOnItemClickListener, with the bound item available as the view's tag.
 */
package app.binder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.mahua.av.R;
import cn.mahua.vod.App;
import cn.mahua.vod.bean.VodBean;

import com.blankj.utilcode.util.ColorUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import me.drakeet.multitype.ItemViewBinder;

public class RankBinder extends ItemViewBinder<VodBean, RankBinder.RankViewHolder> implements View.OnClickListener {

    /**
     * Receives the card taps forwarded by onClick; stays null until setOnItemClickListener is
     * called.
     */
    private View.OnClickListener clickListener;
    /**
     * Fixed at construction and matched in every bind; a value matching none of the four known
     * keys leaves the count view's text unchanged.
     */
    private String rankType;

    public RankBinder(String rankType) {
        this.rankType = rankType;
    }

    @Override
    public void onBindViewHolder(@NonNull RankBinder.RankViewHolder holder, @NonNull VodBean item) {
        // findViewById yields null when the layout lacks the id, so click wiring is skipped then.
        // The tag is reset on every bind so a recycled card reports its current item.
        if (holder.totalView != null) {
            holder.totalView.setOnClickListener(this);
            holder.totalView.setTag(item);
        }

        // Both badge views start hidden; each branch of the switch below then sets them again.
        holder.tagText.setVisibility(View.INVISIBLE);
        RankViewHolder.getTagIcon(holder).setVisibility(View.INVISIBLE);

        // Rows 0 to 2 get a drawable badge with white label text; every later row shows its
        // 1-based number with the icon hidden, e.g. position 7 shows "8". A holder not attached to
        // the adapter reports RecyclerView.NO_POSITION (-1) and falls to the default branch,
        // showing "0".
        switch (holder.getAdapterPosition()) {
            case 0:
                holder.tagText.setTextColor(App.getInstance().getAppContext().getResources().getColor(R.color.white));
                holder.tagText.setVisibility(View.VISIBLE);
                RankViewHolder.getTagIcon(holder).setVisibility(View.VISIBLE);
                holder.tagText.setText(decodeString("").intern());
                RankViewHolder.getTagIcon(holder).setBackgroundResource(cn.mahua.vod.R.drawable.rank_1);
                break;
            case 1:
                holder.tagText.setTextColor(App.getInstance().getAppContext().getResources().getColor(R.color.white));
                holder.tagText.setVisibility(View.VISIBLE);
                RankViewHolder.getTagIcon(holder).setVisibility(View.VISIBLE);
                holder.tagText.setText(decodeString("").intern());
                RankViewHolder.getTagIcon(holder).setBackgroundResource(cn.mahua.vod.R.drawable.rank_2);
                break;
            case 2:
                holder.tagText.setTextColor(App.getInstance().getAppContext().getResources().getColor(R.color.white));
                holder.tagText.setVisibility(View.VISIBLE);
                RankViewHolder.getTagIcon(holder).setVisibility(View.VISIBLE);
                holder.tagText.setText(decodeString("").intern());
                RankViewHolder.getTagIcon(holder).setBackgroundResource(cn.mahua.vod.R.drawable.rank_3);
                break;
            default:
                // Color.parseColor throws IllegalArgumentException if the string is not a colour
                // it recognises.
                holder.tagText.setTextColor(Color.parseColor(decodeString("").intern()));
                holder.tagText.setVisibility(View.VISIBLE);
                RankViewHolder.getTagIcon(holder).setVisibility(View.INVISIBLE);
                holder.tagText.setText(String.valueOf(holder.getAdapterPosition() + 1));
                break;
        }

        holder.name.setText(item.getName());
        // The same separator replaces each regex match inside the class text (replaceAll takes a
        // regular expression) and joins the year to the result.
        String separator = decodeString("").intern();
        String typeName = item.getVodClass().replaceAll(decodeString("").intern(), separator);
        holder.type.setText(item.getVodYear() + separator + typeName);
        holder.desc.setText(item.getBlurb());

        // Both branches set the text colour and the fake-bold flag, so a recycled row never keeps
        // the previous item's styling.
        if (item.getType().getTypeName().equals(decodeString("").intern())) {
            holder.score.setTextColor(ColorUtils.getColor(cn.mahua.vod.R.color.colorPrimary));
            holder.score.getPaint().setFakeBoldText(true);
            holder.score.setText(item.getHighlightSubtitle());
        } else {
            holder.score.setTextColor(ColorUtils.getColor(R.color.white));
            holder.score.setText(item.getSubtitle());
            holder.score.getPaint().setFakeBoldText(false);
        }

        // the rank type is matched by hash first, then by value
        int rankIndex = -1;
        switch (rankType.hashCode()) {
            case -1639407040:
                // Equal hash codes do not prove equal strings, so each case confirms with equals
                // before choosing an index.
                if (rankType.equals(decodeString("").intern())) {
                    rankIndex = 0;
                }
                break;
            case -1397942019:
                if (rankType.equals(decodeString("").intern())) {
                    rankIndex = 1;
                }
                break;
            case -925175012:
                if (rankType.equals(decodeString("").intern())) {
                    rankIndex = 2;
                }
                break;
            case 631539442:
                if (rankType.equals(decodeString("").intern())) {
                    rankIndex = 3;
                }
                break;
            default:
                break;
        }

        // The prefix and suffix wrap whichever counter rankIndex chooses.
        String countSuffix = decodeString("").intern();
        String countPrefix = decodeString("").intern();
        // Index 0 shows daily hits, 1 weekly, 2 monthly and 3 total; -1 (no key matched) writes
        // nothing.
        switch (rankIndex) {
            case 0:
                holder.count.setText(countPrefix + item.getVodHitsDay() + countSuffix);
                break;
            case 1:
                holder.count.setText(countPrefix + item.getVodHitsWeek() + countSuffix);
                break;
            case 2:
                holder.count.setText(countPrefix + item.getVodHitsMonth() + countSuffix);
                break;
            case 3:
                holder.count.setText(countPrefix + item.getVodHits() + countSuffix);
                break;
            default:
                break;
        }

        String url;
        // The thumbnail is used when it is non-null and non-empty; otherwise the icon URL is used
        // as it is.
        if (item.getThumbnail() != null && !item.getThumbnail().isEmpty()) {
            url = item.getThumbnail();
        } else {
            url = item.getIconUrl();
        }

        // CenterCrop runs first so the image fills the target, then corners are rounded with a 30
        // px radius, no margin, on all four corners; swapping the order would let the crop cut the
        // rounded corners away.
        MultiTransformation transformation = new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL));

        // Loading with the application context ties the request to the app's lifetime rather than
        // to an activity; DiskCacheStrategy.ALL caches both the source and the transformed image.
        Glide.with(App.getInstance())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(holder.cover);
    }

    @NonNull
    @Override
    public RankBinder.RankViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                        @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View root = inflater.inflate(cn.mahua.vod.R.layout.item_rank_card, parent, false);
        return new RankBinder.RankViewHolder(root);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public RankBinder setOnItemClickListener(View.OnClickListener l) {
        clickListener = l;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the tap is ignored.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * Declares a callback taking the tapped view and its data; this binder itself forwards taps
     * through View.OnClickListener instead.
     */
    public interface ItemClickListener {
        /**
         * Maps each char by its position modulo 4: positions 0, 1 and 2 are XORed with their own
         * int constant and cast back to char, keeping the low 16 bits, and every fourth char is
         * bitwise inverted, so output length equals input length.
         */
        private static String decodeString(String str) {
            StringBuilder result = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        result.append((char) (chars[i] ^ 0x60455));
                        break;
                    case 1:
                        result.append((char) (chars[i] ^ 0x5A42CC68));
                        break;
                    case 2:
                        result.append((char) (chars[i] ^ 0x6EF8BFC0));
                        break;
                    default:
                        result.append((char) ~chars[i]);
                        break;
                }
            }
            return result.toString();
        }

        /**
         * 当条目被点击，返回该item的数据
         */
        void onItemClick(View view, Object data);
    }

    /**
     * Holds the card's child views so each bind reuses them instead of searching the hierarchy
     * again.
     */
    public static class RankViewHolder extends RecyclerView.ViewHolder {
        public final View totalView;
        public final ImageView cover;
        public final TextView tagText;
        public final TextView name;
        public final TextView type;
        public final TextView desc;
        public final TextView score;
        public final TextView count;
        /**
         * Private and reached only through the static getTagIcon accessor.
         */
        @NonNull
        private final ImageView tagIcon;

        /**
         * Any id missing from the layout leaves its field null; only totalView is null-checked by
         * the binder.
         */
        public RankViewHolder(@NonNull View itemView) {
            super(itemView);
            tagIcon = itemView.findViewById(cn.mahua.vod.R.id.iv_tag);
            tagText = itemView.findViewById(cn.mahua.vod.R.id.tv_tag);
            cover = itemView.findViewById(cn.mahua.vod.R.id.iv_cover);
            score = itemView.findViewById(cn.mahua.vod.R.id.tv_score);
            name = itemView.findViewById(cn.mahua.vod.R.id.tv_name);
            type = itemView.findViewById(cn.mahua.vod.R.id.tv_type);
            desc = itemView.findViewById(cn.mahua.vod.R.id.tv_desc);
            count = itemView.findViewById(cn.mahua.vod.R.id.tv_count);
            totalView = itemView.findViewById(cn.mahua.vod.R.id.total_view);
        }

        public static ImageView getTagIcon(RankViewHolder holder) {
            return holder.tagIcon;
        }

        /**
         * Same position-modulo-4 scheme as the binder's helper, with its own XOR constants.
         */
        private static String decodeString(String str) {
            StringBuilder result = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        result.append((char) (chars[i] ^ 0x30CF1));
                        break;
                    case 1:
                        result.append((char) (chars[i] ^ 0x56DB7787));
                        break;
                    case 2:
                        result.append((char) (chars[i] ^ 0x17351B0B));
                        break;
                    default:
                        result.append((char) ~chars[i]);
                        break;
                }
            }
            return result.toString();
        }
    }

    /**
     * Supplies the binder's label, colour, separator and rank-key strings, using the same
     * per-position XOR and inversion scheme with this class's constants.
     */
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x2D016));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x56CB03E4));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0xE0B717BD));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
