/*
 * Shows the episode URLs as a grid in a full-height dialog pinned to the top-right corner. The
 * constructor picks a column count from the current item's name, and the adapter reads that count
 * to size each item. A tap on a different item updates currentIndex, asks the hosting activity to
 * select and play it, and closes the dialog.
 */
package app.play.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.mahua.vod.R
import cn.mahua.vod.bean.UrlBean
import cn.mahua.vod.ui.play.NewPlayActivity

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.dialog_play_list.*

import java.lang.ref.WeakReference

class PlayListDialog(context: Context, currentIndex: Int, val playList: List<UrlBean>) :
    Dialog(context, R.style.PlayListDialogStyle) {

    var currentIndex = currentIndex

    /**
     * Lazy, so it is built on first use in onCreate, after spanCount has been set.
     */
    private val adapter by lazy {
        PlayListAdapter(playList).apply {
            setOnItemClickListener { _, _, i ->
                if (this@PlayListDialog.currentIndex != i) {
                    this@PlayListDialog.currentIndex = i
                    // Held weakly so the dialog never keeps the activity alive; if the activity is
                    // gone, only the index and highlight change.
                    activityRef.get()?.apply {
                        selectUrlIndex(i)
                        playUrlIndex(i)
                    }
                    // Rebinds every row so the highlight moves from the old index to the new one.
                    notifyDataSetChanged()
                    dismiss()
                }
            }
        }
    }

    /**
     * The context must be a NewPlayActivity, or null; any other type makes this cast throw.
     */
    private var activityRef = WeakReference(context as NewPlayActivity?)
    private var spanCount: Int = 4

    init {
        // playList[currentIndex] below needs a non-empty list and an in-range index, or
        // construction throws.
        setContentView(R.layout.dialog_play_list)
        // Two wide items per row for matching titles, five narrow ones otherwise
        spanCount =
            if (!playList[currentIndex].name.contains(""
                    .intern()
                )
            ) 5
            else 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window exists once the dialog is created, so the non-null assertion holds here.
        val dialogWindow = window!!
        val params = dialogWindow.attributes
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.TOP or Gravity.RIGHT
        dialogWindow.attributes = params
        rvSelectWorks.layoutManager = GridLayoutManager(
            context, spanCount, RecyclerView.VERTICAL, false
        ).apply {
            // Every position takes one span, so each row holds exactly spanCount items.
            this.spanSizeLookup = PlayListSpanLookup(this)
        }
        rvSelectWorks.adapter = adapter
    }

    inner class PlayListAdapter(data: List<UrlBean>) :
        BaseQuickAdapter<UrlBean, BaseViewHolder>(R.layout.item_dialog_play_list, data.toMutableList()) {
        override fun convert(helper: BaseViewHolder, item: UrlBean) {
            // This width has to match the column choice: 130 dp for two columns, 50 dp for five.
            if (spanCount == 2) {
                helper.itemView.apply {
                    val lp = layoutParams
                    lp.width = ConvertUtils.dp2px(130f)
                    layoutParams = lp
                }
            } else {
                helper.itemView.apply {
                    val lp = layoutParams
                    lp.width = ConvertUtils.dp2px(50f)
                    layoutParams = lp
                }
            }

            // Highlights the current episode and paints every other item white.
            if (helper.layoutPosition == currentIndex)
                helper.setTextColor(R.id.tv, ColorUtils.getColor(R.color.userTopBg))
            else
                helper.setTextColor(R.id.tv, ColorUtils.getColor(cn.mahua.av.R.color.white))
            helper.setText(R.id.tv, item.name.replace(""
                .intern(), "")
                .replace(""
                    .intern(), ""))
        }
    }

}
