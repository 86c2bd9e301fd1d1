/*
 * Integer codes shared by the error classes. Codes 400–504 match HTTP statuses that ErrorMapper
 * compares against, and codes from 1000 up label local failures such as parsing, connection,
 * timeout and SSL problems.
 */
package app.network.error

class ErrorCodes {
    companion object {
        const val BAD_REQUEST: Int = 400
        const val UNAUTHORIZED: Int =  401
        const val FORBIDDEN: Int = 403
        const val NOT_FOUND: Int = 404
        const val REQUEST_TIMEOUT: Int =  408
        const val INTERNAL_SERVER_ERROR: Int =  500
        const val BAD_GATEWAY: Int = 502
        const val SERVICE_UNAVAILABLE: Int = 503
        const val GATEWAY_TIMEOUT: Int = 504
        const val UNKNOWN_ERROR: Int =  1000
        const val PARSE_ERROR: Int =  1001
        const val CONNECT_ERROR: Int =  1002
        const val TIMEOUT_ERROR: Int = 1003
        const val SSL_ERROR: Int = 1005
        const val CONNECT_TIMEOUT: Int = 1006
    }
}
