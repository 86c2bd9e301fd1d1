/*
 * Binds one video tile inside a home group: its name, an optional tip, a subtitle styled by the
 * video's type, and a cover loaded with Glide. The cover's height is derived from the screen
 * width. Each bound view carries its video in the itemData tag. The shared onClick reads that tag
 * back and hands the video to the ItemClickListener, which TopBinder sets on every bind.
 */
package app.ui.home2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.mahua.vod.R;
import cn.mahua.vod.ui.home.Vod;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;

import app.callback.ItemClickListener;
import app.date.DisplayUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.drakeet.multitype.ItemViewBinder;

import org.litepal.LitePalApplication;

/**
 * 分组中的影片项
 */
public class VodBinder extends ItemViewBinder<Vod, VodViewHolder> implements View.OnClickListener {
    private ItemClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull VodViewHolder holder, @NonNull Vod item) {
        // The tag is set on every bind so a recycled view points at its current video, which
        // onClick depends on.
        holder.itemView.setTag(R.id.itemData, item);
        holder.itemView.setOnClickListener(this);

        VodViewHolder.getTitle(holder).setText(item.getName());
        // An empty tip hides the view with GONE rather than showing a blank badge.
        if (StringUtils.isEmpty(item.getTipInfo())) {
            VodViewHolder.getTip(holder).setVisibility(View.GONE);
        } else {
            VodViewHolder.getTip(holder).setVisibility(View.VISIBLE);
            VodViewHolder.getTip(holder).setText(item.getTipInfo());
        }

        // When the type name equals the decoded text, the highlight subtitle is shown bold in the
        // primary color. Otherwise the plain subtitle is shown in white without bold. Both
        // branches set color, bold and text, because a recycled view keeps its last style.
        if (item.getType().getTypeName().equals(decodeText("").intern())) {
            VodViewHolder.getUpTitle(holder).setTextColor(ColorUtils.getColor(R.color.colorPrimary));
            VodViewHolder.getUpTitle(holder).getPaint().setFakeBoldText(true);
            VodViewHolder.getUpTitle(holder).setText(item.getHighlightSubtitle());
        } else {
            VodViewHolder.getUpTitle(holder).setTextColor(ColorUtils.getColor(cn.mahua.av.R.color.white));
            VodViewHolder.getUpTitle(holder).setText(item.getSubtitle());
            VodViewHolder.getUpTitle(holder).getPaint().setFakeBoldText(false);
        }

        ViewGroup.LayoutParams params = VodViewHolder.getIcon(holder).getLayoutParams();
        // A third of the screen width less 4 dp, matching the three-column grid. For example, a
        // 1080 px screen where 4 dp is 12 px gives 1068 / 3 = 356 px.
        int coverSize = (int) ((DisplayUtils.INSTANCE.getScreenWidth(LitePalApplication.getContext()) - DisplayUtils.INSTANCE.dpToPx(LitePalApplication.getContext(), 4.0F)) / 3 * 1.0f);
        params.height =  coverSize;

        // The URL is the decoded prefix followed by the icon path. A thumbnail at 10 percent size
        // shows first, and DiskCacheStrategy.ALL keeps both the source and the resized image on
        // disk.
        Glide.with(holder.itemView)
                .load(decodeText("").intern() + item.getIconUrl())
                .thumbnail(0.1F)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(VodViewHolder.getIcon(holder));
    }

    @Override
    @NonNull
    public VodViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new VodViewHolder(inflater.inflate(R.layout.item_top_child, parent, false));
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag(R.id.itemData);
        // Does nothing when no video was tagged or no listener was set.
        if (object != null && clickListener != null)
            clickListener.onItemClick(v, object);
    }

    private static String decodeText(String t) {
        StringBuilder s = new StringBuilder();
        char[] ts = t.toCharArray();
        for (int i=0; i<ts.length; i++) {
            switch (i%4) {
                case 0:
                    s.append((char) (ts[i] ^ 0x4741c));
                    break;
                case 1:
                    s.append((char) (ts[i] ^ 0x588ca9f0));
                    break;
                case 2:
                    s.append((char) (ts[i] ^ 0xebd1761a));
                    break;
                default:
                    s.append((char) ~ts[i]);
                    break;
            }
        }
        return s.toString();
    }
}
