/*
 * Shows one topic, found by the id passed in the intent: its name and info above a three-column
 * card grid of its videos. The layout is built in code before the call, and the callback fills
 * both texts and the grid at once. A card tap plays the video, and onDestroy releases the card
 * binder's event registration.
 */
package cn.mahua.vod.ui.list;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.TopicApi;
import app.binder.ChildCardBinder;
import cn.mahua.vod.App;
import cn.mahua.vod.ui.home.Vod;
import me.drakeet.multitype.MultiTypeAdapter;

/** A topic: its name, its info and its videos as cards. */
public class TopicDetailActivity extends ListScreenActivity {
    /**
     * Intent key for the topic id, read as an int. TopicListActivity sets it when it opens this
     * screen.
     */
    public static final String TOPIC_ID = "topic_id";
    private ChildCardBinder cardBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        TextView info = new TextView(this);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        cardBinder = new ChildCardBinder();
        cardBinder.setClickListener((view, data) -> play((Vod) data));
        adapter.register(Vod.class, cardBinder);
        list.setAdapter(adapter);
        root.addView(name);
        root.addView(info);
        root.addView(list);
        setContentView(root);
        // A missing extra gives 0, which is still sent, as "0"; the id reaches the API as a
        // string.
        String topicId = String.valueOf(getIntent().getIntExtra(TOPIC_ID, 0));
        load(App.api.create(TopicApi.class).getTopicDetail(topicId), topic -> {
            name.setText(topic.getName());
            info.setText(topic.getInfo());
            adapter.setItems(topic.getVodList());
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the event registration the card binder holds, as HomeListFragment does for its
        // own binders.
        cardBinder.unregisterEvents();
        super.onDestroy();
    }
}
