/*
 * Unchecked exception type that adds no fields or constructors of its own.
 */
package app.net.error;

public class NetworkException extends RuntimeException {
}
