/*
 * Defines three authentication method constants; each ordinal follows declaration order.
 */
package br.com.dalmevio.android.type

enum class AuthenticationMethod {

    FINGERPRINT,

    NEW_FINGERPRINT_ENROLLED,

    PASSWORD

}
