/*
 * Feeds a ListView-style widget with topic rows, each showing a cover, a name, and an info text
 * with two decoded substrings removed. The adapter works on the list passed to its constructor, so
 * clearItems and setItems change that caller-owned list in place. getView reuses a recycled row
 * through the holder stored in its tag. It then rebinds every field for the current position.
 */
package app.ui.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mahua.vod.R;
import cn.mahua.vod.bean.SpecialtTopicBean;

import app.date.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *  专题列表适配器
 */
public class SpecialtyTopicAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy, so it must be modifiable for clearItems and
     * setItems.
     */
    private List<SpecialtTopicBean> topics;
    private Context context;
    private LayoutInflater inflater;

    public SpecialtyTopicAdapter(Context context,List<SpecialtTopicBean> topics) {
        this.topics=topics;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 清空列表项
     */
    public void clearItems() {
        // Empties the shared list and tells the widget to redraw with zero rows.
        topics.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置列表，并且刷新
     */
    public void replaceItems(List<SpecialtTopicBean> items) {
        // Notifies even when setItems kept the old items, which costs only a redraw.
        setItems(items);
        notifyDataSetChanged();
    }

    public void setItems(List<SpecialtTopicBean> items) {
        items = new ArrayList<>(items); // a copy: the argument may be this adapter's own list
        // An empty argument leaves the current items in place, so replaceItems with an empty list
        // does not clear the list; only clearItems does that.
        if (!items.isEmpty()) {
            topics.clear();
            for (int i = 0; i < items.size(); i++) {
                topics.add(items.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final SpecialtTopicBean bean = topics.get(position);
        SpecialtyTopicViewHolder holder;
        // A null view means there is no row to recycle. In that case a row is inflated, its views
        // are found once, and they are kept in a holder in the tag. Otherwise the holder from the
        // tag is reused.
        if(view==null){
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied.
            view = inflater.inflate(R.layout.specialtopic_item,null);
            holder = new SpecialtyTopicViewHolder();
            holder.cover = (ImageView)view.findViewById(R.id.topic_cover);
            holder.name = (TextView)view.findViewById(R.id.topic_name);
            holder.info = (TextView)view.findViewById(R.id.topic_info);
            view.setTag(holder);
        }else {
        	holder = (SpecialtyTopicViewHolder)view.getTag();
        }
        // Every field is set again on each call, so a recycled row never keeps an earlier topic's
        // cover, name or info.
        ImageUtils.loadImage(context, holder.cover,bean.getCover(), R.drawable.topica);
        holder.name.setText(bean.getName());
        // Removes every occurrence of two decoded strings from the info text before display.
        // replace returns new strings, so the bean's own info is unchanged.
        String info = bean.getInfo().replace(decodeText("").intern(),"");
        info = info.replace(decodeText("").intern(),"");
        holder.info.setText(info);
        return view;
    }

    public class SpecialtyTopicViewHolder{
    	public ImageView cover;
    	public TextView name;
		public TextView info;

        private static String decodeText(String t) {
            StringBuilder s = new StringBuilder();
            char[] ts = t.toCharArray();
            for (int i=0; i<ts.length; i++) {
                switch (i%4) {
                    case 0:
                        s.append((char) (ts[i] ^ 0x452fa));
                        break;
                    case 1:
                        s.append((char) (ts[i] ^ 0x587f68a4));
                        break;
                    case 2:
                        s.append((char) (ts[i] ^ 0xb8cad9c2));
                        break;
                    default:
                        s.append((char) ~ts[i]);
                        break;
                }
            }
            return s.toString();
        }
    }

    private static String decodeText(String t) {
        StringBuilder s = new StringBuilder();
        char[] ts = t.toCharArray();
        for (int i=0; i<ts.length; i++) {
            switch (i%4) {
                case 0:
                    s.append((char) (ts[i] ^ 0x3e109));
                    break;
                case 1:
                    s.append((char) (ts[i] ^ 0x585591e7));
                    break;
                case 2:
                    s.append((char) (ts[i] ^ 0x42d3334c));
                    break;
                default:
                    s.append((char) ~ts[i]);
                    break;
            }
        }
        return s.toString();
    }
}
