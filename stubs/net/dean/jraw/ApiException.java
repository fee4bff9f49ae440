// Stand-in for JRAW's ApiException (not served): a non-empty "errors" array in an API reply.
package net.dean.jraw;

public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
