/*
 * Looks up the four views of a video tile once per inflated item. VodBinder reads them through the
 * static getters on each bind.
 */
package app.ui.home2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.mahua.vod.R;

public class VodViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    private ImageView icon;
    @NonNull
    private TextView tip;
    @NonNull
    private TextView upTitle;
    @NonNull
    private TextView title;

    /**
     * The ids must exist in item_top_child. VodBinder calls methods on all four views without null
     * checks, so a missing id throws at bind time.
     */
    public VodViewHolder(View itemView) {
        super(itemView);

        icon=itemView.findViewById(R.id.item_iv_top_child_icon);
        tip = itemView.findViewById(R.id.item_tv_top_child_tip);
        upTitle = itemView.findViewById(R.id.item_tv_top_child_up_title);
        title = itemView.findViewById(R.id.item_tv_top_child_title);
    }

    /**
     * These four static accessors are the only way code outside the class reaches the private
     * views.
     */
    public static TextView getTitle(VodViewHolder holder) {
        return holder.title;
    }

    public static TextView getTip(VodViewHolder holder) {
        return holder.tip;
    }

    public static TextView getUpTitle(VodViewHolder holder) {
        return holder.upTitle;
    }

    public static ImageView getIcon(VodViewHolder holder) {
        return holder.icon;
    }

    private static String decodeText(String t) {
        StringBuilder s = new StringBuilder();
        char[] ts = t.toCharArray();
        for (int i=0; i<ts.length; i++) {
            switch (i%4) {
                case 0:
                    s.append((char) (ts[i] ^ 0x4e848));
                    break;
                case 1:
                    s.append((char) (ts[i] ^ 0x59ded5cc));
                    break;
                case 2:
                    s.append((char) (ts[i] ^ 0xace351f3));
                    break;
                default:
                    s.append((char) ~ts[i]);
                    break;
            }
        }
        return s.toString();
    }
}
