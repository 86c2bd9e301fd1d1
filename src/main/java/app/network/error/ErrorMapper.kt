/*
 * Turns any failure from a network call into an ErrorResponse with a string code and a message.
 * toErrorResponse tests the throwable's type in a fixed order. An ApiException keeps its own code
 * and message, and an HttpException gets a prefixed status code, with its message read from the
 * JSON error body only for 400. Parsing, connection, timeout and SSL exceptions get fixed local
 * codes. Reading a 400 body can also clear a preference store or show a toast.
 */
package app.network.error

import android.net.ParseException

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils

import com.google.gson.JsonParseException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

import java.net.ConnectException
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

class ErrorMapper {
    companion object {
        // Undoes the per-position character mask applied to string literals.
        private fun decodeMapper(s: String): String {
            val sb = StringBuilder()
            val charArray = s.toCharArray()
            for (i in charArray.indices) {
                when (i % 4) {
                    0 -> sb.append((charArray[i].toInt() xor 0x3ac2b).toChar())
                    1 -> sb.append((charArray[i].toInt() xor 0x5845b8c3).toChar())
                    2 -> sb.append((charArray[i].toInt() xor 0xe8b7b6ce.toInt()).toChar())
                    else -> sb.append(charArray[i].toInt().inv().toChar())
                }
            }
            return sb.toString()
        }

        fun toErrorResponse(throwable: Throwable): ErrorResponse {
            if (throwable is ApiException) {
                return ErrorResponse(throwable, (throwable).errorCode, throwable.message)
            }

            if (throwable is HttpException) {
                var errorMsg = ""
                if (throwable.code() == ErrorCodes.BAD_REQUEST) {
                    val httpException = throwable
                    // string() drains the error body, so it is read only once here. A null body
                    // becomes "", which JSONObject rejects; the catch then leaves an empty object,
                    // whose optInt gives 0 and whose optString gives an empty string.
                    val body = httpException.response()?.errorBody()?.string()
                    val errorJson = try { JSONObject(body ?: "") } catch (e: JSONException) { JSONObject() }
                    val code = errorJson.optInt(decodeMapper("").intern())
                    // This code comes from the body JSON, not the HTTP status. A 400 response
                    // whose body code is 403 clears the named SPUtils store, committing at once
                    // because of true.
                    if (code == ErrorCodes.FORBIDDEN) {
                        SPUtils.getInstance(decodeMapper("").intern()).clear(true)
                    }
                    if (code == -10000) {
                        ToastUtils.showShort(decodeMapper("").intern())
                    }
                    errorMsg = errorJson.optString(decodeMapper("").intern())
                }
                // For statuses other than 400, errorMsg is still empty here, so they always take
                // this fallback message.
                if (null == errorMsg || errorMsg.isEmpty()) {
                    errorMsg = decodeMapper("").intern()
                }
                val httpException = throwable
                // Listed statuses keep errorMsg, and any other status gets a fixed message. Both
                // build the code as a prefix plus the status, so a 502 gives that prefix followed
                // by 502.
                return when (httpException.code()) {
                    ErrorCodes.BAD_REQUEST, ErrorCodes.UNAUTHORIZED, ErrorCodes.FORBIDDEN, ErrorCodes.NOT_FOUND, ErrorCodes.REQUEST_TIMEOUT, ErrorCodes.INTERNAL_SERVER_ERROR, ErrorCodes.BAD_GATEWAY, ErrorCodes.SERVICE_UNAVAILABLE, ErrorCodes.GATEWAY_TIMEOUT -> ErrorResponse(throwable, decodeMapper("").intern() + httpException.code(), errorMsg)
                    else -> ErrorResponse(throwable, decodeMapper("").intern() + httpException.code(), decodeMapper("").intern())
                }
            }
            if (throwable is JsonParseException || throwable is JSONException || throwable is ParseException) {
                return ErrorResponse(throwable, ErrorCodes.PARSE_ERROR, decodeMapper("").intern())
            }
            // Each remaining branch uses an ErrorCodes value. ConnectException gives 1002, both
            // timeout types give 1006, SSL handshake failures give 1005, and anything else gives
            // 1000.
            return if (throwable is ConnectException) {
                ErrorResponse(throwable, ErrorCodes.CONNECT_ERROR, decodeMapper("").intern())
            } else if (throwable is ConnectTimeoutException || throwable is SocketTimeoutException) {
                ErrorResponse(throwable, ErrorCodes.CONNECT_TIMEOUT, decodeMapper("").intern())
            } else if (throwable is SSLHandshakeException) {
                ErrorResponse(throwable, ErrorCodes.SSL_ERROR, decodeMapper("").intern())
            } else {
                ErrorResponse(throwable, ErrorCodes.UNKNOWN_ERROR, decodeMapper("").intern())
            }
        }
    }
}
