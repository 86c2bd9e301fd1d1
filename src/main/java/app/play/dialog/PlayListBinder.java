/*
 * Renders a PlayList entry in a multitype RecyclerView list. The vod's name, hit count and score
 * go into text views, and the names of its URLs become selectable episodes in a SortVodView.
 * Choosing an episode tells the hosting NewPlayActivity to select and then play that index.
 */
package app.play.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.mahua.av.widget.view.SortVodView;
import cn.mahua.vod.R;
import cn.mahua.vod.bean.PlayList;
import cn.mahua.vod.bean.UrlBean;
import cn.mahua.vod.ui.play.NewPlayActivity;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Binds a PlayList row into item_playlist: title, hits, score and the episodes (a click plays one).
 */
public class PlayListBinder extends
        ItemViewBinder<PlayList, PlayListBinder.PlayListViewHolder> {

    @NonNull
    @Override
    public PlayListViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Inflates without attaching to parent, because RecyclerView attaches item views itself.
        View root = inflater.inflate(R.layout.item_playlist, parent, false);
        return new PlayListViewHolder(root);
    }

    private static String decryptText(String src) {
        StringBuilder decrypted = new StringBuilder();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decrypted.append((char) (chars[i] ^ 0x43d50));
                    break;
                case 1:
                    decrypted.append((char) (chars[i] ^ 0x587334e2));
                    break;
                case 2:
                    decrypted.append((char) (chars[i] ^ 0x874eaa13));
                    break;
                default:
                    decrypted.append((char) (~chars[i]));
            }
        }
        return decrypted.toString();
    }

    /**
     * Runs on every bind, including rebinding a recycled holder, so all fields and the select
     * listener are set again for the current item.
     */
    @Override
    public void onBindViewHolder(@NonNull PlayListViewHolder holder, @NonNull PlayList item) {
        holder.title.setText(item.getVod().getName());
        holder.hits.setText(String.valueOf(item.getVod().getVodHits()));
        holder.score.setText(item.getVod().getVodScore());
        List<String> names = new ArrayList<>();
        // Adds one name per UrlBean in list order, so a position in names equals the position in
        // getUrls(). An empty URL list gives no episodes.
        for (UrlBean url : item.getUrls()) names.add(url.getName());
        // getCurrent() is the position highlighted among those names.
        holder.sortView.setItems(names, item.getCurrent());
        holder.sortView.setOnSelectListener(index -> {
            // The cast needs this list to be shown inside NewPlayActivity; any other host context
            // throws ClassCastException on click.
            NewPlayActivity activity = (NewPlayActivity) holder.itemView.getContext();
            // The same index is selected first, then played.
            activity.selectUrlIndex(index);
            activity.playUrlIndex(index);
        });
    }

    /**
     * Keeps the views found once at creation, so binding does not repeat the lookups.
     */
    public static class PlayListViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final TextView hits;
        public final TextView score;
        public final SortVodView sortView;

        public PlayListViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_tv_playinfo_title);
            hits = itemView.findViewById(R.id.item_tv_playinfo_hits);
            score = itemView.findViewById(R.id.item_tv_playinfo_score);
            sortView = itemView.findViewById(R.id.item_svv_playinfo);
        }
    }
}
