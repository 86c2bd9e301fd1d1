/*
 * Lists the special topics with an adapter that starts empty and has its items replaced by the
 * page's list when the call returns. Tapping a topic opens TopicDetailActivity with that topic's
 * id.
 */
package cn.mahua.vod.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import app.api.SpecialTopicApi;
import app.ui.topic.SpecialtyTopicAdapter;
import cn.mahua.vod.App;
import cn.mahua.vod.bean.SpecialtTopicBean;

/** The topics; a click opens the topic. */
public class TopicListActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        SpecialtyTopicAdapter adapter = new SpecialtyTopicAdapter(this, new ArrayList<>());
        list.setAdapter(adapter);
        // The id is stored under TopicDetailActivity.TOPIC_ID, which that screen reads with
        // getIntExtra, so the lookup only finds it when getTopicId gives an int.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, TopicDetailActivity.class)
                .putExtra(TopicDetailActivity.TOPIC_ID, ((SpecialtTopicBean) adapter.getItem(position)).getTopicId())));
        setContentView(list);
        load(App.api.create(SpecialTopicApi.class).getSpecialTopics(), page -> adapter.replaceItems(page.getList()));
    }
}
