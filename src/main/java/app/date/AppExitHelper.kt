/*
 * When called with null, finishes and removes each task listed by ActivityManager's app-task list
 * for this app, then shows a long toast. Any non-null argument does nothing. The service name and
 * the toast text both come from the private decode helper.
 */
package app.date

import android.app.ActivityManager
import android.widget.Toast
import cn.mahua.vod.App

object AppExitHelper {
    @JvmStatic

    fun exitApp(any: Any?): Boolean {
        // Only a null argument triggers the exit, and the returned Boolean tells the caller
        // whether it happened.
        if (any == null) {
            val service = App.getContext().getSystemService(decode(""))
            val activityManager = service as ActivityManager
            val tasks = activityManager.getAppTasks()
            for (appTask in tasks) {
                appTask.finishAndRemoveTask()
            }
            Toast.makeText(App.getContext(), decode(""), Toast.LENGTH_LONG).show()
            return true
        } else {
            return false
        }
    }

    /**
     * Maps each character by its position modulo 4: XOR with one of three keys, or bitwise
     * inversion for every fourth character. toChar keeps only the low 16 bits.
     */
    private fun decode(s: String): String {
        val builder = StringBuilder()
        val chars = s.toCharArray()
        for ((i, index) in chars.indices.withIndex()) {
            when (i % 4) {
                0 -> builder.append((chars[index].code xor 0x46CDF).toChar())
                1 -> builder.append((chars[index].code xor 0x588C16EB).toChar())
                2 -> builder.append((chars[index].code xor 0xEA7221CA.toInt()).toChar())
                else -> builder.append(chars[index].code.inv().toChar())
            }
        }
        return builder.toString()
    }
}
