package cn.mahua.vod.ui.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import app.binder.ChildCardBinder;
import app.binder.FirstChildCardBinder;
import app.callback.ItemClickListener;
import app.network.error.ErrorMapper;
import cn.mahua.vod.R;
import cn.mahua.vod.bean.PageResult;
import cn.mahua.vod.bean.UpdateEvent;
import cn.mahua.vod.bean.VodBean;
import cn.mahua.vod.ui.play.NewPlayActivity;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.MultiTypeAdapter;
import org.greenrobot.eventbus.EventBus;

/** What the home tabs share: a list under pull to refresh, filled by a call of the API. */
public abstract class HomeListFragment extends Fragment implements ItemClickListener {
    private static final String TAG = "HomeList";
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView list;
    protected final MultiTypeAdapter adapter = new MultiTypeAdapter();
    protected final List<Object> items = new ArrayList<>();
    /** Size of the whole list on the server (from the last page loaded). */
    protected int total;
    private final CompositeDisposable calls = new CompositeDisposable();
    private FirstChildCardBinder firstCardBinder;
    private ChildCardBinder cardBinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_list, container, false);
        refreshLayout = root.findViewById(R.id.home_refresh);
        list = root.findViewById(R.id.home_list);
        adapter.setItems(items);
        setUp();
        list.setAdapter(adapter);
        refresh();
        return root;
    }

    /** Sets the list's layout, its binders and the refresh listener. */
    protected abstract void setUp();

    public abstract void refresh();

    /** A grid of video cards, three a row; a large card (FirstChildCardBinder) takes the whole row. */
    protected void setUpCardGrid(ClassLinker<Vod> linker) {
        firstCardBinder = new FirstChildCardBinder();
        cardBinder = new ChildCardBinder();
        firstCardBinder.setClickListener(this);
        cardBinder.setClickListener(this);
        adapter.register(Vod.class).to(firstCardBinder, cardBinder).withClassLinker(linker);
        GridLayoutManager grid = new GridLayoutManager(getContext(), 3);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getTypePool().getItemViewBinder(adapter.getItemViewType(position)) == firstCardBinder ? 3 : 1;
            }
        });
        list.setLayoutManager(grid);
        // the card binders load no images while the list scrolls
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                EventBus.getDefault().postSticky(new UpdateEvent(newState != RecyclerView.SCROLL_STATE_IDLE));
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.notifyDataSetChanged();
                    if (!recyclerView.canScrollVertically(1) && items.size() < total && !refreshLayout.isRefreshing()) loadMore();
                }
            }
        });
    }

    /** Asks for the next page, where the list has more. */
    protected void loadMore() {
    }

    /** Runs a list call: the first page replaces the items, a later one adds to them. */
    protected <T> void load(Observable<PageResult<T>> call, boolean firstPage) {
        refreshLayout.setRefreshing(true);
        calls.add(call.observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            refreshLayout.setRefreshing(false);
            if (firstPage) items.clear();
            total = result.getData().getTotal();
            items.addAll(result.getData().getList());
            adapter.notifyDataSetChanged();
        }, error -> {
            refreshLayout.setRefreshing(false);
            ToastUtils.showShort(ErrorMapper.Companion.toErrorResponse(error).getErrorCode());
        }));
    }

    /** A video was clicked: the play page takes it when it comes (NewPlayActivity). */
    @Override
    public void onItemClick(View view, Object data) {
        Log.i(TAG, "clicked: " + ((Vod) data).getName());
        NewPlayActivity.open(requireContext(), (VodBean) data);
    }

    @Override
    public void onDestroyView() {
        calls.clear();
        if (firstCardBinder != null) firstCardBinder.unregisterEvents();
        if (cardBinder != null) cardBinder.unregisterEvents();
        super.onDestroyView();
    }
}
