/*
 * Adjusts an Activity's window: it reads the status-bar height, sets a light, colored or
 * transparent status bar, and sets fullscreen mode and orientation. Each setter takes an isChange
 * flag and returns without touching the window when that flag is false, except setPortrait, which
 * chooses landscape instead. A shared instance is lazily created by the synchronized getInstance
 * in the companion object. The color and transparency setters act only on API 21 and up, and the
 * light-text setter acts only on API 23 and up.
 */
package app.date

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

class StatusBarHelper {

    /**
     * 获取系统状态栏的高度值
     * @param context 环境上下文
     * @return 状态栏高度(int)
     */
    fun getStatusBarHeight(context: Context): Int {
        // Starts at 0, so a missing resource yields a height of 0 instead of an error.
        var result = 0
        // 通过资源名称查找状态栏高度
        val resourceId = context.resources.getIdentifier(decodeText(""),
            decodeText(""), decodeText(""))
        // getIdentifier returns 0 when no resource matches the decoded name, type and package, so
        // only a positive id is read as a pixel size.
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * 使状态栏字体变成深色
     * @param isChange 是否改变
     * @param mActivity activity对象
     * @return 操作结果
     */
    fun setLightStatusBar(isChange: Boolean, mActivity: Activity): Boolean {
        // The method returns false both when the caller opts out and when the API level is below
        // 23.
        if (!isChange) {
            return false
        }
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = mActivity.window
            // The translucent flags are cleared because statusBarColor and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS take effect only when the status bar is not
            // translucent.
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.WHITE

            // 根据白色的背景的特征来改变字体颜色
            val decorView = mActivity.window.decorView
            // This assignment replaces the flags set above instead of adding to them. It leaves
            // only the fullscreen layout and dark status-bar icons over the white bar.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            result = true
        }
        return result
    }

    /**
     * 全屏是否
     * @param isChange 是否设置
     * @param mActivity 全屏的操作的activity
     */
    fun setFullScreen(isChange: Boolean, mActivity: AppCompatActivity) {
        if (!isChange) {
            return
        }
        // requestWindowFeature must run before the Activity's content view is set, so this method
        // belongs early in onCreate.
        mActivity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * 切换屏幕的显示方式
     * @param isChange 是否切换
     * @param mActivity 操作的Activity对象
     */
    fun setPortrait(isChange: Boolean, mActivity: AppCompatActivity) {
        if (!isChange) {
            // Here a false flag does not skip the change: false forces landscape and true forces
            // portrait.
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * 设置状态栏的颜色
     * @param isChange 是否开启此设置
     * @param colorResId 颜色资源的id
     * @param mActivity Activity对象
     */
    fun setStatusBarColor(isChange: Boolean, colorResId: Int, mActivity: Activity) {
        if (!isChange) {
            return
        }
        // 只能5.0以上设置状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = mActivity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //设置状态栏颜色
            window.statusBarColor = mActivity.resources.getColor(colorResId)
        }
    }

    /**
     * 设置状态栏全透明
     * @param isChange 是否开启此设置
     * @param mActivity 设置的Activity的对象
     */
    fun setTransparentStatusBar(isChange: Boolean, mActivity: Activity) {
        if (!isChange) {
            return
        }
        //只能5.0以上设置状态栏，且该状态栏透明且为DecorView预留出空间（这个状态栏背景透明，真正状态栏字体及其他内容保留出来的）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = mActivity.window
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // These layout flags let content extend under the now transparent status bar, and the
            // stable layout keeps the insets reported to views constant.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Maps each character by its position modulo 4: XOR with one of three keys, or inversion for
     * every fourth character. The result is truncated to 16 bits.
     */
    private fun decodeText(s: String): String {
        val builder = StringBuilder()
        val chars = s.toCharArray()
        for ((i, index) in chars.indices.withIndex()) {
            when (i % 4) {
                0 -> builder.append((chars[index].code xor 0x2E997).toChar())
                1 -> builder.append((chars[index].code xor 0x56D75D0A).toChar())
                2 -> builder.append((chars[index].code xor 0xEE6B8A83.toInt()).toChar())
                else -> builder.append(chars[index].code.inv().toChar())
            }
        }
        return builder.toString()
    }

    companion object {
        /********************************编写单例对象***********************************/
        private const val EMPTY = ""
        /**
         * Holds the lazily created shared instance, which is written only through storeInstance.
         */
        private var instance: StatusBarHelper? = null

        @JvmStatic
        private fun storeInstance(statusBarHelper: StatusBarHelper?) {
            instance = statusBarHelper
        }

        /**
         * 获取单例对象
         * @return StatusBarHelper 对象
         */
        val getInstance: StatusBarHelper?
            @JvmStatic
            @Synchronized get() {
                // @Synchronized on the getter makes the null check and the creation atomic, so
                // concurrent first calls create only one instance.
                if (instance == null) {
                    storeInstance(StatusBarHelper())
                }
                return instance
            }

        @JvmStatic
        fun init() {}

        private fun decode(s: String): String {
            val builder = StringBuilder()
            val chars = s.toCharArray()
            for ((i, index) in chars.indices.withIndex()) {
                when (i % 4) {
                    0 -> builder.append((chars[index].toInt() xor 0x3B7F8).toChar())
                    1 -> builder.append((chars[index].toInt() xor 0x584718AA).toChar())
                    2 -> builder.append((chars[index].toInt() xor 0xE344081).toChar())
                    else -> builder.append(chars[index].toInt().inv().toChar())

                }
            }
            return builder.toString()
        }
    }
}
