/*
 * Shows the user's tasks in a vertical list drawn by TaskBinder. The adapter is registered and
 * attached before the call, and its items are set once the tasks arrive.
 */
package cn.mahua.vod.ui.list;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.VodApiService;
import app.text.TaskBinder;
import cn.mahua.vod.App;
import cn.mahua.vod.bean.TaskBean;
import me.drakeet.multitype.MultiTypeAdapter;

/** The user's tasks (TaskBinder). */
public class TaskActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(TaskBean.class, new TaskBinder());
        list.setAdapter(adapter);
        setContentView(list);
        // setItems alone does not redraw, hence the notifyDataSetChanged after it. On failure the
        // list stays empty and a toast shows the error code.
        load(App.api.create(VodApiService.class).getTasks(), tasks -> {
            adapter.setItems(tasks.getList());
            adapter.notifyDataSetChanged();
        });
    }
}
