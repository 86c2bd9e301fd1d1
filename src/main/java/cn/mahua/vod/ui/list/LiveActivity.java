/*
 * Lists live channel names in a plain text list. The adapter starts empty and gets one row per
 * channel when the call returns, and a tap passes the channel name to handOn for logging.
 */
package cn.mahua.vod.ui.list;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.api.LiveApi;
import cn.mahua.vod.App;
import cn.mahua.vod.bean.LiveBean;

/** The live channels by name. */
public class LiveActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> handOn(adapter.getItem(position)));
        setContentView(list);
        load(App.api.create(LiveApi.class).getLives(), page -> {
            // Names are added one at a time, appending to whatever the adapter already holds.
            for (LiveBean live : page.getList()) adapter.add(live.getName());
        });
    }
}
