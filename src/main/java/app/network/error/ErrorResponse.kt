/*
 * Exception that wraps the original failure as its cause and carries a string error code plus an
 * optional message. The Int constructor turns a code such as 1001 into "1001", while ErrorMapper
 * passes prefixed HTTP codes straight to the String form.
 */
package app.network.error

class ErrorResponse(throwable: Throwable, errorCode: String, errorMessage: String?) : Exception(throwable) {
    var errorCode: String
    var errorMessage: String?

    constructor(throwable: Throwable, errorCode: Int, errorMessage: String?) : this(throwable, errorCode.toString(), errorMessage) {}

    init {
        this.errorCode = errorCode
        this.errorMessage = errorMessage
    }

    override fun toString(): String {
        // A null errorMessage appears as null here, since string concatenation renders it that
        // way.
        return "" + errorCode + decodeError("").intern() + errorMessage + ""
    }

    companion object {
        // Undoes the per-position character mask applied to string literals.
        private fun decodeError(s: String): String {
            val sb = StringBuilder()
            val charArray = s.toCharArray()
            for (i in charArray.indices) {
                when (i % 4) {
                    0 -> sb.append((charArray[i].toInt() xor 0x37241).toChar())
                    1 -> sb.append((charArray[i].toInt() xor 0x582bd6c5).toChar())
                    2 -> sb.append((charArray[i].toInt() xor 0x50fe7c25).toChar())
                    else -> sb.append(charArray[i].toInt().inv().toChar())
                }
            }
            return sb.toString()
        }
    }
}
