/*
 * Unchecked base exception for client failures; the two-argument constructor keeps the underlying
 * cause chained.
 */
package br.com.ralronex.tributos.exception.cenprot;

public class CenprotMSClientException extends RuntimeException {
    public CenprotMSClientException(String message) {
        super(message);
    }

    public CenprotMSClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
