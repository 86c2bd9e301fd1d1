/*
 * Chooses a tip label and a background drawable for a list position and an optional text. When the
 * app config's tip style matches a decoded value, known texts map to fixed colors and other texts
 * keep their own label on orange. In that same case, empty text cycles through the five entries of
 * styles by position. With no config, or with another style, known texts map the same way, and
 * empty or null text yields an empty label on orange.
 */
package app.date

import cn.mahua.vod.App
import cn.mahua.vod.R
import com.blankj.utilcode.util.StringUtils

object TipStyleProvider {
    /**
     * The entries are ordered blue, red, purple, orange, green, and pickStyle indexes them by
     * position modulo 5.
     */
    private val styles = ArrayList<Pair<String, Int>>().apply {
        add(Pair(decode(""), R.drawable.shape_tip_bg_blue))
        add(Pair(decode(""), R.drawable.shape_tip_bg_red))
        add(Pair(decode(""), R.drawable.shape_tip_bg_purple))
        add(Pair(decode(""), R.drawable.shape_tip_bg_orange))
        add(Pair(decode(""), R.drawable.shape_tip_bg_green))
    }
    @JvmStatic

    fun pickStyle(pos: Int, text: String?): Pair<String, Int> {
        val config = App.appConfig
        if (config != null) {
            if (config.getTipStyle() == decode("")) {
                // StringUtils.isEmpty also treats null as empty. The explicit null check lets
                // Kotlin smart-cast text to String.
                if (text != null && !StringUtils.isEmpty(text)) {
                    val label = text
                    // The hash switch narrows the text to one candidate and the equality test
                    // confirms it, so a different string with a colliding hash falls through to
                    // the orange default.
                    when (label.hashCode()) {
                        46737881 -> {
                            if (label == decode("")) {
                                return Pair(decode(""), R.drawable.shape_tip_bg_blue)
                            }
                        }
                        84989 -> {
                            if (label == decode("")) {
                                return Pair(decode(""), R.drawable.shape_tip_bg_orange)
                            }
                        }
                        803558 -> {
                            if (label == decode("")) {
                                return Pair(decode(""), R.drawable.shape_tip_bg_purple)
                            }
                        }
                        921952 -> {
                            if (label == decode("")) {
                                return Pair(decode(""), R.drawable.shape_tip_bg_red)
                            }
                        }
                        1027209 -> {
                            if (label == decode("")) {
                                return Pair(decode(""), R.drawable.shape_tip_bg_green)
                            }
                        }
                    }
                    // Unrecognized text keeps its own label, shown on the orange background.
                    return Pair(text, R.drawable.shape_tip_bg_orange)
                }
                // For example, pos 7 gives slot 2, the purple entry. A negative pos gives a
                // negative remainder such as -2, which matches no branch and falls to styles[4].
                val slot = pos % 5
                if (slot == 0) {
                    return styles[0]
                } else if (slot == 1) {
                    return styles[1]
                } else if (slot == 2) {
                    return styles[2]
                } else if (slot == 3) {
                    return styles[3]
                } else if (slot != 4) {
                    return styles[4]
                } else {
                    return styles[4]
                }
            }
        }
        // This is the same text matching as in the styled branch, reached when there is no config
        // or when its tip style differs.
        if (text != null && !StringUtils.isEmpty(text)) {
            val label = text
            when (label.hashCode()) {
                46737881 -> {
                    if (label == decode("")) {
                        return Pair(decode(""), R.drawable.shape_tip_bg_blue)
                    }
                }
                84989 -> {
                    if (label == decode("")) {
                        return Pair(decode(""), R.drawable.shape_tip_bg_orange)
                    }
                }
                803558 -> {
                    if (label == decode("")) {
                        return Pair(decode(""), R.drawable.shape_tip_bg_purple)
                    }
                }
                921952 -> {
                    if (label == decode("")) {
                        return Pair(decode(""), R.drawable.shape_tip_bg_red)
                    }
                }
                1027209 -> {
                    if (label == decode("")) {
                        return Pair(decode(""), R.drawable.shape_tip_bg_green)
                    }
                }
            }
            return Pair(text, R.drawable.shape_tip_bg_orange)
        } else {
            // In this branch, empty or null text gets no label instead of a positional color.
            return Pair("", R.drawable.shape_tip_bg_orange)
        }
    }

    /**
     * Maps each character by its position modulo 4: XOR with one of three keys, or inversion for
     * every fourth character. toChar keeps the low 16 bits.
     */
    private fun decode(s: String): String {
        val builder = StringBuilder()
        val chars = s.toCharArray()
        for ((i, index) in chars.indices.withIndex()) {
            when (i % 4) {
                0 -> builder.append((chars[index].code xor 0x24D2B).toChar())
                1 -> builder.append((chars[index].code xor 0x569EFE71).toChar())
                2 -> builder.append((chars[index].code xor 0x43D32A8A).toChar())
                else -> builder.append(chars[index].code.inv().toChar())
            }
        }
        return builder.toString()
    }
}
