/*
 * Static factory for RestException objects that all carry the same single marker header, set to
 * "true".
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

public final class AiseWebServiceExceptionUtils {

    private static final long serialVersionUID = 1L;
    /**
     * Filled once in the static block below, and this same instance is passed to every
     * RestException the factories build.
     */
    private static final HttpHeaders HTTP_HEADERS = new HttpHeaders();

    static {
        HTTP_HEADERS.add("X-Elo-Delphi-Exception", "true");
    }

    /**
     * Holds only static members, and the private constructor blocks instantiation.
     */
    private AiseWebServiceExceptionUtils() {}

    public static RestException status(HttpStatus status, String message) {
        return new RestException(status, message, HTTP_HEADERS);
    }

    public static RestException notFound(String message) {
        return new RestException(HttpStatus.NOT_FOUND, message, HTTP_HEADERS);
    }
}
