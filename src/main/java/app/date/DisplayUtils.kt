/*
 * Converts between dp, sp and px using the context's DisplayMetrics, and reads the default
 * display's pixel width and height through the WindowManager service. Every conversion that
 * returns Int truncates toward zero rather than rounding, so 10 dp at density 2.75 gives 27.5 and
 * then 27.
 */
package app.date

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

object DisplayUtils {


    /**
     * 将dp转换为px
     */
    fun dpToPx(context: Context, dpVal: Float): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal,
            context.resources.displayMetrics
        ).toInt()


    /**
     * 获得屏幕高度
     */

    fun getScreenHeight(context: Context): Int {
        // The service name comes from decode, and the unchecked cast throws if the service is
        // missing or is of another type.
        val wm = context.getSystemService(decode(""))as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }


    /**
     * 获得屏幕宽度
     */

    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(decode(""))as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * 将px转换为dp
     */
    fun pxToDp(context: Context, pxVal: Float): Int =
        (pxVal / context.resources.displayMetrics.density).toInt()


    /**
     * 将px转为sp
     */

    fun pxToSp(context: Context, pxVal: Float): Float {
        val fontScale = context.resources.displayMetrics.scaledDensity
        // Dividing by scaledDensity and truncating before returning a Float drops the fraction, so
        // 45 px at a scaledDensity of 2.0 gives 22.5 and then 22.0.
        return (pxVal / fontScale).toInt().toFloat()
    }


    /**
     * 将sp转换为px
     */

    fun spToPx(context: Context, spVal: Float): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            spVal, context.resources.displayMetrics
        ).toInt()

    /**
     * Maps each character by its position modulo 4: XOR with one of three keys, or bitwise
     * inversion for every fourth character. toChar keeps only the low 16 bits of each result.
     */
    private fun decode(s: String): String {
        val builder = StringBuilder()
        val chars = s.toCharArray()
        for ((i, index) in chars.indices.withIndex()) {
            when (i % 4) {
                0 -> builder.append((chars[index].code xor 0x59020).toChar())
                1 -> builder.append((chars[index].code xor 0x5A188E03).toChar())
                2 -> builder.append((chars[index].code xor 0xD3DA8D06.toInt()).toChar())
                else -> builder.append(chars[index].code.inv().toChar())
            }
        }
        return builder.toString()
    }
}
