/*
 * Lists topics in a smaller row of cover and name only, inflated from specialtopic_item2, with the
 * same list handling as the full topic adapter. Glide loads each cover using a TransformOptions
 * built from a 10 dp value, skipping the memory cache. The adapter edits the list passed to its
 * constructor. Changes made through clearItems or setItems are therefore seen by anything else
 * holding that list, and notifyDataSetChanged redraws the widget.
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

import app.date.TransformOptions;
import app.date.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *  专题列表适配器
 */
public class SpecialtyTopicSimpleAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, so it must be modifiable; clearItems and setItems change
     * it in place.
     */
    private List<SpecialtTopicBean> topics;
    private Context context;
    private LayoutInflater inflater;

    public SpecialtyTopicSimpleAdapter(Context context,List<SpecialtTopicBean> topics) {
        this.topics=topics;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 清空列表项
     */
    public void clearItems() {
        // Clears the shared list and redraws, leaving getCount at zero.
        topics.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置列表，并且刷新
     */
    public void replaceItems(List<SpecialtTopicBean> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    public void setItems(List<SpecialtTopicBean> items) {
        items = new ArrayList<>(items); // a copy: the argument may be this adapter's own list
        // Empty input changes nothing, so replaceItems with an empty list still shows the old
        // topics; only clearItems empties the list.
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
        // Position-based ids change whenever items are inserted or removed ahead of a row.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final SpecialtTopicBean bean = topics.get(position);
        SpecialtyTopicSimpleViewHolder holder;
        // Inflates and caches the views only when nothing is recycled; a recycled row's holder
        // comes back from its tag.
        if(view==null){
            view = inflater.inflate(R.layout.specialtopic_item2,null);
            holder = new SpecialtyTopicSimpleViewHolder();
            holder.cover = (ImageView)view.findViewById(R.id.topic_cover);
            holder.name = (TextView)view.findViewById(R.id.topic_name);
            view.setTag(holder);
        }else {
        	holder = (SpecialtyTopicSimpleViewHolder)view.getTag();
        }

        // dpToPx turns 10 dp into pixels for the screen's density, for example 30 px at a density
        // of 3. A new options object is built for every row shown.
        TransformOptions options = new TransformOptions(context, DisplayUtils.INSTANCE.dpToPx(context, 10.0F));
        options.setCorners(false, false, false, false);
        // skipMemoryCache makes each bind fetch the cover from disk or network instead of memory,
        // so this work repeats as rows scroll back into view.
        com.bumptech.glide.Glide.with(context)
                .load(bean.getCover())
                .skipMemoryCache(true)
                .transform(options)
                .into(holder.cover);
        // Set on every call so a recycled row shows the current topic's name.
        holder.name.setText(bean.getName());

        return view;
    }

    public class SpecialtyTopicSimpleViewHolder{
    	public TextView name;
    	public ImageView cover;

        private static String decodeText(String t) {
            StringBuilder s = new StringBuilder();
            char[] ts = t.toCharArray();
            for (int i=0; i<ts.length; i++) {
                switch (i%4) {
                    case 0:
                        s.append((char) (ts[i] ^ 0x4d2f0));
                        break;
                    case 1:
                        s.append((char) (ts[i] ^ 0x59d2f1d9));
                        break;
                    case 2:
                        s.append((char) (ts[i] ^ 0x7b8360a8));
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
                    s.append((char) (ts[i] ^ 0x4760c));
                    break;
                case 1:
                    s.append((char) (ts[i] ^ 0x588d0b86));
                    break;
                case 2:
                    s.append((char) (ts[i] ^ 0xebefeabb));
                    break;
                default:
                    s.append((char) ~ts[i]);
                    break;
            }
        }
        return s.toString();
    }
}
