/*
 * Unchecked configuration failure that callers can also catch as the base client exception.
 */
package br.com.ralronex.tributos.exception.cenprot;

public class CenprotMSConfigurationException extends CenprotMSClientException {
    public CenprotMSConfigurationException(String message) {
        super(message);
    }
}
