// Stand-in for the Kotlin Android Extensions synthetic views of layout dialog_play_list
// (the compiler plugin is gone): each id the code names, looked up on the dialog.
package kotlinx.android.synthetic.main.dialog_play_list

import android.app.Dialog
import androidx.recyclerview.widget.RecyclerView
import cn.mahua.vod.R

val Dialog.rvSelectWorks: RecyclerView get() = findViewById<RecyclerView>(R.id.rvSelectWorks)!!
