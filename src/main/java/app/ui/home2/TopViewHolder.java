/*
 * Holds one home group row: an ad web view, a title, a change view and a nested three-column
 * RecyclerView of videos. The constructor builds the nested list once per holder, with its own
 * MultiTypeAdapter and VodBinder. Recycling a row therefore keeps that setup, and only the items
 * change. TopBinder reaches the private views through the static getters and fills the grid with
 * bindItems.
 */
package app.ui.home2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.mahua.vod.R;
import cn.mahua.vod.ad.AdWebView;
import cn.mahua.vod.ui.home.Vod;
import cn.mahua.vod.bean.VodBean;

import app.ui.home.DividerItemDecoration;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class TopViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    private final AdWebView adView;
    @NonNull
    private final TextView changeView;
    @NonNull
    private final TextView title;
    @NonNull
    private final RecyclerView list;
    private MultiTypeAdapter adapter;
    /**
     * Created once per holder. TopBinder sets its click listener on each bind, so taps reach
     * whichever TopBinder last bound this row.
     */
    private VodBinder childBinder;

    public TopViewHolder(@NonNull View itemView) {
        super(itemView);

        adView=itemView.findViewById(R.id.adWebView);
        title=itemView.findViewById(R.id.item_tv_top_title);
        changeView=itemView.findViewById(R.id.item_tv_top_change);
        list=itemView.findViewById(R.id.item_rv_top);
        // Three columns match the cap of three items in setItems, so a group fills at most one
        // grid row.
        list.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3, GridLayoutManager.VERTICAL, false));

        DividerItemDecoration decoration = new DividerItemDecoration(itemView.getContext(), 0, false);
        decoration.setDrawable(itemView.getContext().getResources().getDrawable(R.drawable.divider_image));
        list.addItemDecoration(decoration);

        adapter = new MultiTypeAdapter();
        childBinder = new VodBinder();
        // Only items of class Vod are bound by childBinder.
        adapter.register(Vod.class, childBinder);
        list.setAdapter(adapter);
    }

    public static TextView getChangeView(TopViewHolder holder) {
        return holder.changeView;
    }

    public static VodBinder getChildBinder(TopViewHolder holder) {
        return holder.childBinder;
    }

    public static AdWebView getAdView(TopViewHolder holder) {
        return holder.adView;
    }

    public static TextView getTitle(TopViewHolder holder) {
        return holder.title;
    }

    /**
     * Takes a raw List from TopBinder and passes it on unchecked.
     */
    public static void bindItems(TopViewHolder holder, List list) {
        holder.setItems(list);
    }

    // 最多显示前三项
    private void setItems(List<VodBean> list) {
        // A null list returns early, so the adapter keeps whatever items it last showed.
        if (list == null) {
            return;
        }
        // subList is a view on the caller's list, not a copy. For 5 videos the grid shows indices
        // 0 to 2; for 2 videos it shows both.
        List<VodBean> lists = list.size() > 3 ? list.subList(0, 3) : list;
        adapter.setItems(lists);
        adapter.notifyDataSetChanged();
    }

    private static String decodeText(String t) {
        StringBuilder s = new StringBuilder();
        char[] ts = t.toCharArray();
        for (int i=0; i<ts.length; i++) {
            switch (i%4) {
                case 0:
                    s.append((char) (ts[i] ^ 0x3ec95));
                    break;
                case 1:
                    s.append((char) (ts[i] ^ 0x5856ebf9));
                    break;
                case 2:
                    s.append((char) (ts[i] ^ 0x4351836c));
                    break;
                default:
                    s.append((char) ~ts[i]);
                    break;
            }
        }
        return s.toString();
    }
}
