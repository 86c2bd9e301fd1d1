/*
 * Shows the games in a three-column grid built in code. The adapter starts empty and receives the
 * list when the games call returns. A tap passes the game's name to handOn, which only logs it.
 */
package cn.mahua.vod.ui.list;

import android.os.Bundle;
import android.widget.GridView;

import java.util.ArrayList;

import app.api.GameApi;
import app.ui.gamelist.GameAdapter;
import cn.mahua.vod.App;
import cn.mahua.vod.bean.GameBean;

/** The games, as covers three a row. */
public class GameActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        GameAdapter adapter = new GameAdapter(this, new ArrayList<>());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> handOn(((GameBean) adapter.getItem(position)).getName()));
        setContentView(grid);
        // The adapter's data is replaced with the page's list; on failure the base class shows a
        // toast and the grid stays empty.
        load(App.api.create(GameApi.class).getGames("30", "1", null), page -> adapter.setData(page.getList()));
    }
}
