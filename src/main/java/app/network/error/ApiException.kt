/*
 * Exception for API failures that carries an integer code and a message. The message is also
 * passed to RuntimeException, so message returns it, and ErrorMapper copies both into an
 * ErrorResponse. As a data class, equality compares the code and the message.
 */
package app.network.error

data class ApiException(val errorCode: Int, val errorMessage: String) : RuntimeException(errorMessage) {

    override fun toString(): String {
        return decodeMessage("").intern() + errorCode + decodeMessage("").intern() + errorMessage + decodeMessage("").intern()
    }

    companion object {
        // Undoes the per-position character mask applied to string literals.
        private fun decodeMessage(s: String): String {
            val sb = StringBuilder()
            val charArray = s.toCharArray()
            for (i in charArray.indices) {
                // Positions cycle through four rules. Index 5 gives 5 % 4 = 1, so the second mask
                // applies, and index 3 is bitwise inverted.
                when (i % 4) {
                    0 -> sb.append((charArray[i].toInt() xor 0x4968f).toChar())
                    1 -> sb.append((charArray[i].toInt() xor 0x59c23362).toChar())
                    2 -> sb.append((charArray[i].toInt() xor 0x44e99e40).toChar())
                    else -> sb.append(charArray[i].toInt().inv().toChar())
                }
            }
            return sb.toString()
        }
    }
}
