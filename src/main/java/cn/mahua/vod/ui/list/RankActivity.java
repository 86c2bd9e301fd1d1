/*
 * Shows a ranking of videos, with four buttons that switch the rank type; the first type loads at
 * start. Each switch builds a fresh adapter and RankBinder for that type and loads that ranking,
 * and tapping a row plays the video through the base class.
 */
package cn.mahua.vod.ui.list;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.VodApiService;
import app.binder.RankBinder;
import cn.mahua.vod.App;
import cn.mahua.vod.bean.VodBean;
import me.drakeet.multitype.MultiTypeAdapter;

/** The ranking of the videos by hits of the day, week, month or all time (RankBinder). */
public class RankActivity extends ListScreenActivity {
    /**
     * Parallel to LABELS: button i shows LABELS[i] and loads RANK_TYPES[i].
     */
    static final String[] RANK_TYPES = {"hits_day", "hits_week", "hits_month", "hits"};
    private static final String[] LABELS = {"Day", "Week", "Month", "All"};
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout types = new LinearLayout(this);
        for (int i = 0; i < RANK_TYPES.length; i++) {
            Button button = new Button(this);
            button.setText(LABELS[i]);
            // Copied to an effectively final local, because the lambda cannot capture the changing
            // loop index.
            String rankType = RANK_TYPES[i];
            button.setOnClickListener(v -> show(rankType));
            types.addView(button);
        }
        root.addView(types);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        root.addView(list);
        setContentView(root);
        show(RANK_TYPES[0]);
    }

    /**
     * A new adapter on each switch makes the old list disappear at once. A still-pending response
     * from an earlier switch then fills only its own adapter, which is no longer attached.
     */
    private void show(String rankType) {
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(VodBean.class, new RankBinder(rankType)
                .setOnItemClickListener(v -> play((VodBean) v.getTag())));
        list.setAdapter(adapter);
        load(App.api.create(VodApiService.class).getRankList(rankType, "0", "1", "20"), rank -> {
            adapter.setItems(rank.getList());
            adapter.notifyDataSetChanged();
        });
    }
}
