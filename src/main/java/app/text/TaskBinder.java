/*
 * Displays each TaskBean as one list row in a MultiType adapter. onCreateViewHolder inflates the
 * item_task layout into a TaskViewHolder, which looks up its three text views once.
 * onBindViewHolder then copies the bean's title, info and time into those views each time a row is
 * shown or recycled. The binder keeps no state of its own, so one instance can serve every row.
 */
package app.text;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.mahua.vod.R;
import cn.mahua.vod.bean.TaskBean;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 任务
 */
public class TaskBinder extends ItemViewBinder<TaskBean, TaskBinder.TaskViewHolder> {
    private static String decodeText(String t) {
        StringBuilder s = new StringBuilder();
        char[] ts = t.toCharArray();
        for (int i=0; i<ts.length; i++) {
            switch (i%4) {
                case 0:
                    s.append((char) (ts[i] ^ 0x39c51));
                    break;
                case 1:
                    s.append((char) (ts[i] ^ 0x583a5ac4));
                    break;
                case 2:
                    s.append((char) (ts[i] ^ 0xdc819dd3));
                    break;
                default:
                    s.append((char) ~ts[i]);
                    break;
            }
        }
        return s.toString();
    }

    @Override
    @NonNull
    public TaskViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Passing parent with attachToRoot false lets the layout root take the RecyclerView's
        // layout parameters, while RecyclerView itself attaches the row.
        return new TaskViewHolder(inflater.inflate(R.layout.item_task, parent, false));
    }

    /**
     * Holds the row's views so binding does not repeat findViewById. onBindViewHolder reads the
     * private fields directly because this class is nested in the binder.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        private static String decodeText(String t) {
            StringBuilder s = new StringBuilder();
            char[] ts = t.toCharArray();
            for (int i=0; i<ts.length; i++) {
                switch (i%4) {
                    case 0:
                        s.append((char) (ts[i] ^ 0x38730));
                        break;
                    case 1:
                        s.append((char) (ts[i] ^ 0x583805c7));
                        break;
                    case 2:
                        s.append((char) (ts[i] ^ 0xd95d0c23));
                        break;
                    default:
                        s.append((char) ~ts[i]);
                        break;
                }
            }
            return s.toString();
        }
        @NonNull
        private final TextView titleView;
        @NonNull
        private final TextView subtitleView;
        @NonNull
        private final TextView timeView;

        /**
         * Looks up all three views once per inflated row. The ids must exist in item_task, since
         * binding calls setText on each field without a null check.
         */
        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.item_tv_task_t1);
            subtitleView = itemView.findViewById(R.id.item_tv_task_t2);
            timeView = itemView.findViewById(R.id.item_tv_task_t3);
        }
    }

    /**
     * Runs for every visible row, including recycled ones, so all three views are overwritten each
     * time and no earlier task's text stays behind.
     */
    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder holder, @NonNull TaskBean item) {
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getInfo());
        holder.timeView.setText(item.getTime());

    }
}
