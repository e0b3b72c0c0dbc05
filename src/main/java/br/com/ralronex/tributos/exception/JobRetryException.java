package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

/**
 * A batch task cannot be restarted or stopped as asked (already finished, not running or not
 * found); answered with HTTP 400 and the message.
 */
public class JobRetryException extends RestException {

    public JobRetryException(String message) {
        super(HttpStatus.BAD_REQUEST, message);
    }

    public JobRetryException(String message, Throwable cause) {
        super(HttpStatus.BAD_REQUEST, message, cause);
    }
}
