/*
 * Supplies card rows for an AdapterView from a list of VodBean items, each card showing a cover, a
 * tip badge, an upper title, a title and a blurb. getView inflates item_card_child for a new row,
 * sizes its cover for a three-column layout and caches its views in a VodViewHolder stored in the
 * row's tag. Every call then rewrites all five views' content, so a recycled row does not show the
 * previous item's data. The adapter works on the list passed to its constructor, and clear,
 * setData and fillItems all change that same list.
 */
package app.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mahua.vod.R;
import cn.mahua.vod.bean.VodBean;

import com.blankj.utilcode.util.ColorUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import app.date.DisplayUtils;
import app.date.TipStyleProvider;
import kotlin.Pair;

public class VodAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<VodBean> vods;

    /**
     * Holds the five views of one card so a recycled row skips findViewById; each setter returns
     * the view it stores.
     */
    public class VodViewHolder {
        private ImageView cover;
        private TextView tip;
        private TextView upTitle;
        private TextView title;
        private TextView blurb;

        public ImageView getCover(){
            return cover;
        }

        public ImageView setCover(ImageView imageView){
            return (cover=imageView);
        }

        public TextView getTip(){
            return tip;
        }

        public TextView setTip(TextView textView){
            return (tip=textView);
        }

        public TextView getUpTitle(){
            return upTitle;
        }

        public TextView setUpTitle(TextView textView){
            return (upTitle=textView);
        }

        public TextView getTitle(){
            return title;
        }

        public TextView setTitle(TextView textView){
            return (title=textView);
        }

        public TextView getBlurb(){
            return blurb;
        }

        public TextView setBlurb(TextView textView){
            return (blurb=textView);
        }

        // Decodes an obfuscated string literal
        private static String decodeText(String original) {
            StringBuilder builder = new StringBuilder();
            char[] cs = original.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (cs[i] ^ 0x49492));
                        break;
                    case 1:
                        builder.append((char) (cs[i] ^ 0x59c2207f));
                        break;
                    case 2:
                        builder.append((char) (cs[i] ^ 0x44e75f70));
                        break;
                    default:
                        builder.append((char) ~cs[i]);
                        break;
                }
            }
            return builder.toString();
        }

    }

    public VodAdapter(Context context, List<VodBean> vods) {
        // Stored by reference, so clear() also empties the caller's list.
        this.vods = vods;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void clear() {
        vods.clear();
        notifyDataSetChanged();//刷新内容
    }

    public void setData(List<VodBean> vods) {
        fillItems(vods);
        notifyDataSetChanged();
    }

    /**
     * An empty argument leaves the current items in place instead of clearing them; it does not
     * notify the view, which setData adds afterwards.
     */
    public void fillItems(List<VodBean> vods) {
        vods = new ArrayList<>(vods); // a copy: the argument may be this adapter's own list
        if (!vods.isEmpty()) {
            this.vods.clear();
            for (int i = 0; i < vods.size(); i++) {
                this.vods.add(vods.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return vods.size();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever items change.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return vods.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VodBean movie = vods.get(i);
        VodViewHolder myHoder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_card_child, null);
            myHoder = new VodViewHolder();

            /* 設定列表項中的各視圖組件 */
            myHoder.setCover((ImageView) view.findViewById(R.id.item_iv_card_child_icon));
            // The height is set only when a row is inflated; recycled rows keep the size computed
            // then.
            ViewGroup.LayoutParams layoutParams = myHoder.getCover().getLayoutParams();
            DisplayUtils displayUtils = DisplayUtils.INSTANCE;
            // 三列封面，高为宽的 1.4 倍
            layoutParams.height = (int) ((displayUtils.getScreenWidth(viewGroup.getContext()) - displayUtils.dpToPx(viewGroup.getContext(), 4.0F)) / 3 * 1.4F);
            myHoder.getCover().setLayoutParams(layoutParams);
            myHoder.setTip(view.findViewById(R.id.item_tv_card_child_tip));
            myHoder.setUpTitle(view.findViewById(R.id.item_tv_card_child_up_title));
            myHoder.setTitle(view.findViewById(R.id.item_tv_card_child_title));
            myHoder.setBlurb(view.findViewById(R.id.item_tv_card_child_vod_blurb));

            /* 設定列表項視圖快取 */
            view.setTag(myHoder);
        } else {
            // With the single default view type, a recycled view was built by this method, so its
            // tag holds a VodViewHolder.
            myHoder = (VodViewHolder) view.getTag();
        }
        /* 設定各個視圖組件的內容 */
        VodBean presentVod = vods.get(i);
        myHoder.getTitle().setText(presentVod.getName());
        // Both branches set visibility because a recycled row may still be GONE from an earlier
        // item without a blurb.
        if (presentVod.getBlurb() == null || presentVod.getBlurb().isEmpty()) {
            myHoder.getBlurb().setVisibility(View.GONE);
        } else {
            myHoder.getBlurb().setVisibility(View.VISIBLE);
            myHoder.getBlurb().setText(presentVod.getBlurb());
        }
        // pickStyle receives the row index and the item's tip info and returns the badge text
        // paired with a background resource id.
        Pair<String, Integer> tipStyle = TipStyleProvider.pickStyle(i, presentVod.getTipInfo());
        // An empty text hides the badge with INVISIBLE, which, unlike GONE, keeps its space in the
        // layout.
        if (tipStyle.getFirst().isEmpty())
            myHoder.getTip().setVisibility(View.INVISIBLE);
        else {
            myHoder.getTip().setVisibility(View.VISIBLE);
            myHoder.getTip().setText(tipStyle.getFirst());
            myHoder.getTip().setBackgroundResource(tipStyle.getSecond().intValue());
        }
        // The type name chooses between the highlighted upper title (primary color, fake bold,
        // highlight subtitle) and the plain one (white, regular weight, subtitle); both branches
        // set color, weight and text so a recycled row is fully reset.
        if ((presentVod.getType().getTypeName().equals(decodeText("").intern()))) {
            myHoder.getUpTitle().setTextColor(ColorUtils.getColor(R.color.colorPrimary));
            myHoder.getUpTitle().getPaint().setFakeBoldText(true);
            myHoder.getUpTitle().setText(presentVod.getHighlightSubtitle());
        } else {
            myHoder.getUpTitle().setTextColor(ColorUtils.getColor(cn.mahua.av.R.color.white));
            myHoder.getUpTitle().setText(presentVod.getSubtitle());
            myHoder.getUpTitle().getPaint().setFakeBoldText(false);
        }
        // Glide first shows a thumbnail at 10% of full size and caches both source and resized
        // data on disk; a new load into the same ImageView replaces a pending load left from the
        // row's previous item.
        Glide.with(myHoder.getCover().getContext())
                .load(presentVod.getIconUrl())
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(myHoder.getCover());
        return view;
    }

    // Decodes an obfuscated string literal
    private static String decodeText(String original) {
        // Each character is XORed with one of three constants at positions 0, 1 and 2 modulo 4 and
        // bitwise inverted at position 3; the char cast keeps the low 16 bits of each result.
        StringBuilder builder = new StringBuilder();
        char[] cs = original.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x2fe94));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56da0064));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x15821386));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

}
