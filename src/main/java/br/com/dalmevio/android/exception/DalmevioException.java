package br.com.dalmevio.android.exception;

/** An application error with its {@link ExceptionError}. */
public class DalmevioException extends Exception {

    private final ExceptionError error;

    public DalmevioException(String message, ExceptionError error) {
        this(message, error, null);
    }

    public DalmevioException(String message, ExceptionError error, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public ExceptionError getErrorType() {
        return error;
    }
}
