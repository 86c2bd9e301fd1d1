/*
 * Keeps a copy of the episode names, the current index and a sort flag, and rebuilds the row of
 * name views from them whenever the items or the order change. The sort label toggles the order.
 * Descending only reverses the display order; clicks and highlighting always use indexes into the
 * list given to setItems.
 */
package cn.mahua.av.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.mahua.av.R;

/**
 * Row of episode names with a sort switch: ascending or descending order; a click on a name
 * reports that episode's index in the given list.
 */
public class SortVodView extends LinearLayout {

    public interface OnSelectListener {
        void onSelect(int index);
    }

    private final TextView sortView;
    private final LinearLayout itemsView;
    private final List<String> names = new ArrayList<>();
    /**
     * Index into names, not a display position; a value outside the list highlights nothing.
     */
    private int current;
    private boolean descending;
    private OnSelectListener listener;

    public SortVodView(Context context) {
        this(context, null);
    }

    public SortVodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        sortView = new TextView(context);
        sortView.setGravity(Gravity.END);
        // Tapping the label flips the order, and setDescending rebuilds the row.
        sortView.setOnClickListener(v -> setDescending(!descending));
        addView(sortView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        itemsView = new LinearLayout(context);
        scroll.addView(itemsView);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showSort();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** Episode names in list order and the index of the one playing. */
    public void setItems(List<String> list, int currentIndex) {
        names.clear();
        names.addAll(list);
        current = currentIndex;
        fill();
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
        showSort();
        // Rebuilds so the row shows the new order at once; the list and current stay unchanged.
        fill();
    }

    public boolean isDescending() {
        return descending;
    }

    private void showSort() {
        sortView.setText(descending ? R.string.av_sort_descending : R.string.av_sort_ascending);
    }

    private void fill() {
        itemsView.removeAllViews();
        // 8 dp converted to pixels, for example 16 px at density 2.0.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int n = 0; n < names.size(); n++) {
            // Maps display position to list index. Example: with 4 names in descending order,
            // position 0 shows index 3 and position 3 shows index 0.
            final int index = descending ? names.size() - 1 - n : n;
            TextView item = new TextView(getContext());
            item.setText(names.get(index));
            item.setPadding(pad, pad, pad, pad);
            // The colour is compared by list index, so the highlight stays on the same episode
            // after the order flips.
            item.setTextColor(index == current ? getResources().getColor(R.color.av_selected) : Color.DKGRAY);
            item.setOnClickListener(v -> {
                // Reports the list index captured for this view, whatever the order; with no
                // listener the click is ignored.
                if (listener != null) listener.onSelect(index);
            });
            itemsView.addView(item);
        }
    }
}
