/*
 * Keeps a login session in the app's SPUtils storage: saveCookies copies the value and domain of
 * recognised cookies into it, and loadCookies turns those entries back into OkHttp Cookie objects.
 * hasCookies gates loading and clearCookies wipes the store. Every store name, key and name
 * pattern comes from the private decode, and the key list comes from KeyDefaults. Loading only
 * yields cookies after a save has written the entry that hasCookies checks.
 */
package app.date

import android.util.Log
import cn.mahua.vod.bean.UserInfoBean
import com.blankj.utilcode.util.SPUtils
import okhttp3.Cookie

/**
 * 会话的中心管理器
 * 封装Cookie读取与设置操作以及用户信息的本地持久化逻辑
 */
object SessionStore {
    /**
     * Built once, on first access, by KeyDefaults; the default lazy mode is synchronized, so
     * concurrent first reads still produce one list of 30 entries.
     */
    val keys: List<String> by lazy { KeyDefaults() }

    /**
     * Held only in memory; no method in this object reads or writes it.
     */
    var currentUser: UserInfoBean? = null

    // 加载本地存储的所有Cookies并转化为Cookie对象集合
    @JvmStatic
    fun loadCookies(): List<Cookie> {
        val cookies = ArrayList<Cookie>()
        // Only one stored entry is checked, so once it is non-empty all seven cookies are built
        // even if their own entries were never saved.
        if (hasCookies()) {
            val spKey = decode("")
            // Each cookie's value and domain are read from separate keys in the same store, and a
            // missing entry reads as an empty string.
            cookies.add(Cookie.Builder().name(decode("")).value(SPUtils.getInstance(spKey).getString(decode(""), "")).domain(SPUtils.getInstance(spKey).getString(decode(""), "")).build())
            cookies.add(Cookie.Builder().name(decode("")).value(SPUtils.getInstance(spKey).getString(decode(""), "")).domain(SPUtils.getInstance(spKey).getString(decode(""), "")).build())
            cookies.add(Cookie.Builder().name(decode("")).value(SPUtils.getInstance(spKey).getString(decode(""), "")).domain(SPUtils.getInstance(spKey).getString(decode(""), "")).build())
            cookies.add(Cookie.Builder().name(decode("")).value(SPUtils.getInstance(spKey).getString(decode(""), "")).domain(SPUtils.getInstance(spKey).getString(decode(""), "")).build())
            cookies.add(Cookie.Builder().name(decode("")).value(SPUtils.getInstance(spKey).getString(decode(""), "")).domain(SPUtils.getInstance(spKey).getString(decode(""), "")).build())
            cookies.add(Cookie.Builder().name(decode("")).value(SPUtils.getInstance(spKey).getString(decode(""), "")).domain(SPUtils.getInstance(spKey).getString(decode(""), "")).build())
            cookies.add(Cookie.Builder().name(decode("")).value(SPUtils.getInstance(spKey).getString(decode(""), "")).domain(SPUtils.getInstance(spKey).getString(decode(""), "")).build())
        }
        // When hasCookies is false this returns an empty list, not null.
        return cookies
    }

    // 检查本地是否存有会话标识
    @JvmStatic
    fun hasCookies(): Boolean =
        SPUtils.getInstance(decode("")).getString(decode("")).isNotEmpty()

    // 清理所有本地存储的Cookies信息
    @JvmStatic
    fun clearCookies() {
        // Passing true makes SPUtils commit synchronously, so the wipe is on disk before the
        // method returns.
        SPUtils.getInstance(decode("")).clear(true)
    }

    // 按域名匹配保存Cookie中的关键会话信息
    @JvmStatic
    fun saveCookies(cookies: List<Cookie>) {
        // Cookies whose names match none of the patterns are skipped without any trace.
        cookies.forEach { cookie ->
            when {
                // A when takes only its first matching branch, so a name containing several
                // patterns is stored only under the earliest one, and matching is by substring,
                // not exact name.
                cookie.name().contains(decode("")) -> {
                    // Only decoded constants are logged; the cookie's value is not passed to Log.
                    Log.d(decode(""), decode(""))
                    // Value and domain go under two keys with a synchronous commit; a later cookie
                    // that matches the same branch overwrites both.
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.value(), true)
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.domain(), true)
                }
                cookie.name().contains(decode("")) -> {
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.value(), true)
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.domain(), true)
                }
                cookie.name().contains(decode("")) -> {
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.value(), true)
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.domain(), true)
                }
                cookie.name().contains(decode("")) -> {
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.value(), true)
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.domain(), true)
                }
                cookie.name().contains(decode("")) -> {
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.value(), true)
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.domain(), true)
                }
                cookie.name().contains(decode("")) -> {
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.value(), true)
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.domain(), true)
                }
                cookie.name().contains(decode("")) -> {
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.value(), true)
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.domain(), true)
                }
                cookie.name().contains(decode("")) -> {
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.value(), true)
                    SPUtils.getInstance(decode("")).put(decode(""), cookie.domain(), true)
                }
            }
        }
    }

    // 延迟生成的键列表
    private object KeyDefaults {
        /**
         * Called through the lazy delegate on keys, using this object's own decode, whose
         * constants differ from SessionStore's.
         */
        operator fun invoke(): ArrayList<String> {
            val list = arrayListOf<String>()
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            list.add(decode(""))
            return list
        }

        /**
         * Same scheme as SessionStore.decode, with a different set of constants.
         */
        private fun decode(v: String): String {
            val out = StringBuilder()
            val chars = v.toCharArray()
            var i = 0
            while (i < chars.size) {
                // The character's index picks the transform: for index 6, 6 % 4 = 2, so the third
                // constant applies; for index 7 the code is bit-inverted.
                val m = i % 4
                when (m) {
                    // toChar keeps only the low 16 bits, so only the low half of each constant
                    // affects the result, and applying decode twice returns the input.
                    0 -> out.append((chars[i].code xor 0x335FA).toChar())
                    1 -> out.append((chars[i].code xor 0x581B6A07).toChar())
                    2 -> out.append((chars[i].code xor 0x1A8A9692).toChar())
                    else -> out.append((chars[i].code.inv()).toChar())
                }
                i++
            }
            return out.toString()
        }
    }

    /**
     * Empty body; calling it changes no stored state.
     */
    @JvmStatic
    fun setUp() {}

    /**
     * Empty body, like setUp; it clears nothing.
     */
    @JvmStatic
    fun tearDown() {}

    /**
     * Turns each character's code through a position-dependent XOR or bit inversion, so every key
     * and name pattern used above is derived at call time.
     */
    private fun decode(v: String): String {
        val out = StringBuilder()
        val chars = v.toCharArray()
        var i = 0
        while (i < chars.size) {
            val m = i % 4
            when (m) {
                0 -> out.append((chars[i].code xor 0x4C630).toChar())
                1 -> out.append((chars[i].code xor 0x59D13B1C).toChar())
                2 -> out.append((chars[i].code xor 0x79BF7C61).toChar())
                else -> out.append((chars[i].code.inv()).toChar())
            }
            i++
        }
        return out.toString()
    }
}
