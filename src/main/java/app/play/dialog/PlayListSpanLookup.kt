/*
 * Gives every grid position a span of one, so each item takes exactly one column.
 */
package app.play.dialog

import androidx.recyclerview.widget.GridLayoutManager

class PlayListSpanLookup(private val manager: GridLayoutManager) :
    GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        return 1
    }

}
