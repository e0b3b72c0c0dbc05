/*
 * Unchecked exception for a failed notification delivery; callers need not declare it, and the
 * second constructor keeps the underlying cause.
 */
package br.com.ralronex.gateway.client.exceptions;

public class GatewayNotificationException extends RuntimeException {

    public GatewayNotificationException(String message) {
        super(message);
    }

    public GatewayNotificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
