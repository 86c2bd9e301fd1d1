/*
 * Shows one video's play page. It reads the video id from the intent and fetches the detail with
 * recommendations. The result fills a RecyclerView: item 0 is the episode list and item 1, once
 * loaded, the recommendation block. Picking an episode moves urlIndex and the list's current
 * marker, and playing hands titles and URL to the controller. Cast discovery and the cast call run
 * on a single-thread executor and post back to the UI thread. showDetail must run first, because
 * the episode, recommendation and cast paths read vod and playList.
 */
package cn.mahua.vod.ui.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.VodQueryApi;
import app.diagnostics.NetworkUtils;
import app.model.CellProvider;
import app.play.dialog.CastScreenDialog;
import app.play.dialog.PlayListBinder;
import app.play.dialog.PlayListDialog;
import app.play.dialog.RecommendBinder;
import app.play.dialog.TextCallback;
import app.source.ReportSource;
import cn.mahua.av.play.AvVideoController;
import cn.mahua.vod.App;
import cn.mahua.vod.R;
import cn.mahua.vod.bean.PageResult;
import cn.mahua.vod.bean.PlayList;
import cn.mahua.vod.bean.RecommendBean;
import cn.mahua.vod.bean.UrlBean;
import cn.mahua.vod.bean.VodBean;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Play page: the video's detail from the API, its episodes in the player, the episode picker,
 * recommendations (same type / same actor), speed and cast.
 * Started with the video id in extra {@link #KEY_VOD_ID} (int).
 */
public class NewPlayActivity extends AppCompatActivity {

    /**
     * Int extra carrying the video id; open() writes it, and onCreate reads it with 0 as the
     * default.
     */
    public static final String KEY_VOD_ID = "vod_id";
    /**
     * Limit passed to the detail request and to both recommendation queries.
     */
    static final int RECOMMEND_LIMIT = 6;

    /**
     * Cleared in onDestroy so pending API results are not delivered to a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * One thread, so device discovery and cast calls run one at a time in the order they were
     * submitted; onDestroy interrupts it with shutdownNow.
     */
    private final ExecutorService castExecutor = Executors.newSingleThreadExecutor();
    /**
     * Once showDetail has run, index 0 is always the PlayList and index 1 the RecommendBean; the
     * notify calls below rely on these positions.
     */
    private final Items items = new Items();
    /** Shows how a cast ended: the device's name, or the error. */
    private final TextCallback castResult = text -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    private final MultiTypeAdapter adapter = new MultiTypeAdapter(items);
    private VodQueryApi api;
    private AvVideoController controller;
    private TextView speedView;
    private int vodId;
    private VodBean vod;
    private PlayList playList;
    /**
     * Starts empty so the episode button and showDetail's checks work before the detail arrives,
     * or when it has no play URLs.
     */
    private List<UrlBean> urls = new ArrayList<>();
    private int urlIndex;

    /** Opens the play page of a video. */
    public static void open(Context context, VodBean vod) {
        context.startActivity(new Intent(context, NewPlayActivity.class).putExtra(KEY_VOD_ID, vod.getVodId()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_play);
        // A missing extra gives id 0, and the detail request is still sent with it.
        vodId = getIntent().getIntExtra(KEY_VOD_ID, 0);
        api = App.api.create(VodQueryApi.class);
        controller = findViewById(R.id.play_av_controller);
        speedView = findViewById(R.id.play_tv_speed);
        // The speed label is the chosen value followed by "X", e.g. 1.5 shows "1.5X".
        controller.setSpeedSelectListener(speed -> speedView.setText(speed + "X"));
        findViewById(R.id.play_tv_episodes).setOnClickListener(v -> {
            // Does nothing until the detail has brought at least one episode URL.
            if (!urls.isEmpty()) new PlayListDialog(this, urlIndex, urls).show();
        });
        findViewById(R.id.play_tv_cast).setOnClickListener(v -> showCast());
        adapter.register(PlayList.class, new PlayListBinder());
        // The recommend binder calls loadRecommend with a type, so the user can switch between
        // class and actor recommendations.
        adapter.register(RecommendBean.class, new RecommendBinder().setListener(this::loadRecommend));
        RecyclerView list = findViewById(R.id.play_rv);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        disposables.add(api.getVodDetail(vodId, RECOMMEND_LIMIT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // A response without data shows the server's message; on error, String.valueOf
                    // turns a null exception message into "null" rather than failing.
                    if (r.getData() != null) showDetail(r.getData());
                    else Toast.makeText(this, r.getMsg(), Toast.LENGTH_SHORT).show();
                }, e -> Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show()));
    }

    /**
     * Sets vod before anything else because playUrlIndex and loadRecommend read it. Null play URLs
     * keep the current list. Clearing items also drops any old recommendation, so the next load
     * appends it again at index 1.
     */
    private void showDetail(VodBean vod) {
        this.vod = vod;
        setTitle(vod.getName());
        if (vod.getPlayUrls() != null) urls = vod.getPlayUrls();
        playList = new PlayList(vod, urls);
        items.clear();
        items.add(playList);
        adapter.notifyDataSetChanged();
        if (!urls.isEmpty()) {
            // Marks the first episode before playing it, so the list and the player agree.
            selectUrlIndex(0);
            playUrlIndex(0);
        }
        loadRecommend(0);
    }

    /** Marks episode i as the current one. */
    public void selectUrlIndex(int i) {
        // Needs playList, so it is only valid after showDetail; i is not range-checked here, and
        // item 0 is refreshed because the PlayList always sits there.
        urlIndex = i;
        playList.setCurrent(i);
        adapter.notifyItemChanged(0);
    }

    /** Plays episode i. */
    public void playUrlIndex(int i) {
        // An index outside urls throws IndexOutOfBoundsException.
        UrlBean url = urls.get(i);
        controller.setTitles(Arrays.asList(vod.getName(), url.getName()));
        controller.setUrl(url.getUrl());
    }

    /** Loads the recommendations: 0 videos of the same class, 1 of the same actor. */
    private void loadRecommend(int type) {
        // A video without a type queries with type id 0.
        int typeId = vod.getType() == null ? 0 : vod.getType().getTypeId();
        // Type 0 queries by the first class entry; any other value queries by the first actor,
        // with type id 0.
        Observable<PageResult<VodBean>> call = type == 0
                ? api.getVodsByClass(typeId, first(vod.getVodClass()), 1, RECOMMEND_LIMIT)
                : api.getVodsByActor(0, first(vod.getVodActor()), 1, RECOMMEND_LIMIT);
        disposables.add(call.observeOn(AndroidSchedulers.mainThread()).subscribe(r -> {
            List<VodBean> list = new ArrayList<>();
            if (r.getData() != null && r.getData().getList() != null) {
                // Filters out the video being played, matched by id.
                for (VodBean v : r.getData().getList()) if (v.getVodId() != vod.getVodId()) list.add(v);
            }
            RecommendBean recommend = new RecommendBean(type, list);
            // Replaces the block at index 1 when it exists; otherwise appends it there.
            if (items.size() > 1) {
                items.set(1, recommend);
                adapter.notifyItemChanged(1);
            } else {
                items.add(recommend);
                adapter.notifyItemInserted(1);
            }
        }, e -> Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show()));
    }

    /** Lists the renderers found; a click hands them the playing URL and its metadata. */
    private void showCast() {
        // Nothing can be cast before the controller has a URL; the URL read here is the one later
        // cast.
        String url = controller.getUrl();
        if (url == null) return;
        // Discovery blocks, so it runs on castExecutor, and only the dialog work returns to the UI
        // thread.
        castExecutor.execute(() -> {
            List<ReportSource> devices = CastHelper.findDevices();
            runOnUiThread(() -> {
                // Skips the dialog when the activity is closing while discovery ran.
                if (isFinishing()) return;
                // Half the screen height, e.g. 1920 px gives 960.
                CastScreenDialog dialog = new CastScreenDialog(this, getResources().getDisplayMetrics().heightPixels / 2);
                LinearLayout root = new LinearLayout(this);
                root.setOrientation(LinearLayout.VERTICAL);
                TextView header = new TextView(this);
                String wifi = NetworkUtils.currentWifiInfo(this);
                // No devices shows the "none" text; otherwise the Wi-Fi info, or the generic cast
                // text when that is null.
                header.setText(devices.isEmpty() ? getString(R.string.play_cast_none) : wifi == null ? getString(R.string.play_cast) : wifi);
                header.setPadding(24, 24, 24, 24);
                root.addView(header);
                ListView listView = new ListView(this);
                listView.setId(R.id.play_lv_cast);
                // Each row shows the device's toString.
                listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, devices));
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    dialog.dismiss();
                    cast(devices.get(position), url);
                });
                // The list is given the dialog's height.
                root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dialog.getHeight()));
                dialog.setContentView(root);
                dialog.show();
            });
        });
    }

    /**
     * Builds the metadata on the UI thread (id as text, name, URL, the current duration) and then
     * runs the blocking cast on castExecutor. The result is the device's text or the error
     * message, toasted through castResult.
     */
    private void cast(ReportSource device, String url) {
        CellProvider media = new CellProvider(String.valueOf(vodId), vod.getName(), url,
                controller.getVideoView().getDuration());
        castExecutor.execute(() -> {
            String result;
            try {
                CastHelper.cast(device, url, media);
                result = device.toString();
            } catch (Exception e) {
                result = String.valueOf(e.getMessage());
            }
            // result is assigned in two branches, so it is not effectively final; this copy lets
            // the lambda capture it.
            String text = result;
            runOnUiThread(() -> castResult.onText(text));
        });
    }

    /**
     * Null stays null; "Action, Drama" gives "Action"; text without a comma comes back trimmed
     * whole.
     */
    private static String first(String list) {
        return list == null ? null : list.split(",")[0].trim();
    }

    @Override
    protected void onDestroy() {
        // Stops result delivery, interrupts the cast thread and releases the player before
        // super.onDestroy.
        disposables.clear();
        castExecutor.shutdownNow();
        controller.release();
        super.onDestroy();
    }
}
