/*
 * Unchecked connection failure that always chains its cause; catchable as the base client
 * exception.
 */
package br.com.ralronex.tributos.exception.cenprot;

public class CenprotMSConnectionException extends CenprotMSClientException {
    public CenprotMSConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
