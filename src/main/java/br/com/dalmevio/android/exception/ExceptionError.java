package br.com.dalmevio.android.exception;

/** What a {@link DalmevioException} reports. */
public enum ExceptionError {
    NO_INTERNET_CONNECTION,
    KEY_USER_NOT_AUTHENTICATED
}
