/*
 * Supplies rows for an AdapterView from a list of GameBean items, inflating game_item rows and
 * loading each game's cover image into them. The adapter works directly on the list passed to its
 * constructor, so clear, setData and any outside change to that list all act on the same object.
 * After a change, notifyDataSetChanged must run before the view redraws. getView reuses recycled
 * rows through a holder kept in each row's tag.
 */
package app.ui.gamelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mahua.vod.R;
import cn.mahua.vod.bean.GameBean;

import app.date.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表视图适配器
 */
public class GameAdapter extends BaseAdapter {

    private Context context;

    /**
     * 布局填充器
     */
    private LayoutInflater inflater;

    /**
     * 列表视图子项视图缓存
     */
    public class GameViewHolder {

        /**
         * 列表视图子项视图上组件
         */
        public ImageView coverView;        //封面图像
        public TextView titleView;        //标题
        public TextView subtitleView;    //信息
        public TextView tagView;        //标签

    }

    /**
     * 游戏列表
     */
    private List<GameBean> games;

    /**
     * 構造函數
     */
    public GameAdapter(Context context, List<GameBean> games) {
        // The list is stored by reference, not copied, so clear() empties the caller's own list as
        // well.
        this.games = games;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void clear() {
        games.clear();
        notifyDataSetChanged();//刷新内容
    }

    public void setData(List<GameBean> games) {
        fillItems(games);
        notifyDataSetChanged();
    }

    /**
     * An empty argument leaves the current items in place rather than clearing them, so setData
     * with an empty list keeps showing the old rows; clear() is the way to empty the adapter. This
     * method does not notify the view; setData does that after calling it.
     */
    public void fillItems(List<GameBean> games) {
        games = new ArrayList<>(games); // a copy: the argument may be this adapter's own list
        if (!games.isEmpty()) {
            this.games.clear();
            for (int i = 0; i < games.size(); i++) {
                this.games.add(games.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is only the position, so it is not stable when items are inserted or removed.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return games.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GameBean game = games.get(i);
        GameViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.game_item, null);
            viewHolder = new GameAdapter.GameViewHolder();

            /* 設定列表項中的各視圖組件 */
            viewHolder.coverView = view.findViewById(R.id.game_cover);

            /* 設定列表項視圖快取 */
            view.setTag(viewHolder);
        } else {
            // With the single default view type, a recycled view was built by this method, so its
            // tag holds a GameViewHolder.
            viewHolder = (GameViewHolder) view.getTag();
        }
        /* 設定各個視圖組件的內容 */
        ImageUtils.loadImage(context, viewHolder.coverView, game.getCoverUrl(), R.drawable.topica);
        return view;
    }

    // Decodes an obfuscated string literal
    private static String decodeText(String original) {
        StringBuilder builder = new StringBuilder();
        char[] cs = original.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x4b913));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59c6463a));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x6db24929));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

}
