/*
 * Provides one private decoder that remaps characters by their position modulo 4.
 */
package app.text

object TextDecoder {

    private fun decode(s: String): String {
        val builder = StringBuilder()
        val chars = s.toCharArray()
        for ((i, index) in chars.indices.withIndex()) {
            when (i % 4) {
                // For example, char code 0x41 at position 0 gives 0x41 xor 0x2F738 = 0x2F779, and
                // toChar keeps 0xF779.
                0 -> builder.append((chars[index].code xor 0x2F738).toChar())
                1 -> builder.append((chars[index].code xor 0x56D91BA1).toChar())
                2 -> builder.append((chars[index].code xor 0x14061CC7).toChar())
                else -> builder.append(chars[index].code.inv().toChar())
            }
        }
        return builder.toString()
    }
}
