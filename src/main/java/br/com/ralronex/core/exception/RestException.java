package br.com.ralronex.core.exception;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

/**
 * An error that carries the HTTP status (and optional headers) of the response.
 * GlobalControllerExceptionHandler answers it with that status and those headers.
 */
public class RestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final HttpStatus status;

    private final transient HttpHeaders headers;

    public RestException(HttpStatus status, String message) {
        this(status, message, null, new HttpHeaders());
    }

    public RestException(HttpStatus status, String message, Throwable cause) {
        this(status, message, cause, new HttpHeaders());
    }

    /**
     * With extra headers for the error response (e.g. GlobalControllerExceptionHandler's
     * X-Elo-Delphi-Exception).
     */
    public RestException(HttpStatus status, String message, HttpHeaders headers) {
        this(status, message, null, headers);
    }

    public RestException(HttpStatus status, String message, Throwable cause, HttpHeaders headers) {
        super(message, cause);
        this.status = status == null ? HttpStatus.INTERNAL_SERVER_ERROR : status;
        this.headers = headers == null ? new HttpHeaders() : headers;
    }

    /**
     * 404 with the reason phrase as message.
     */
    public static RestException notFound() {
        return new RestException(HttpStatus.NOT_FOUND, HttpStatus.NOT_FOUND.getReasonPhrase());
    }

    public static RestException notFound(String message) {
        return new RestException(HttpStatus.NOT_FOUND, message);
    }

    public static RestException notFound(String message, Throwable cause) {
        return new RestException(HttpStatus.NOT_FOUND, message, cause);
    }

    public static RestException status(HttpStatus status, String message) {
        return new RestException(status, message);
    }

    public HttpStatus getStatus() {
        return status;
    }

    /**
     * Extra headers for the error response; empty unless given.
     */
    public HttpHeaders getHeaders() {
        return headers;
    }
}
