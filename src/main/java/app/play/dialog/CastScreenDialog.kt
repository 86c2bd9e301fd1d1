/*
 * A dialog using the cast-screen style that carries a fixed height value.
 */
package app.play.dialog

import android.app.Dialog
import android.content.Context

import cn.mahua.vod.R

class CastScreenDialog(context: Context, val height: Int) :
    Dialog(context, R.style.CastScreenDialogStyle)
