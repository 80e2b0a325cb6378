/*
 * Unchecked exception carrying a public integer error code, zero unless assigned.
 */
package app.net.error;

/**
 * 错误code码异常
 */
public class ErrorCodeException extends RuntimeException {

    public int code;

}
