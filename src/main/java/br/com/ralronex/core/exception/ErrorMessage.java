/*
 * Holds the fields of an error response body. The three-argument constructor fills them from an
 * exception, an HTTP status and the request URI, while the no-argument constructor and the setters
 * let Jackson rebuild the object from JSON, skipping unknown properties.
 */
package br.com.ralronex.core.exception;

import br.com.ralronex.core.validation.EloViolation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.springframework.http.HttpStatus;

/**
 * JSON body of an error response built by GlobalControllerExceptionHandler; also read back by
 * clients of other services.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorMessage {

    private Date timestamp;

    private Integer status;

    private String error;

    private String exception;

    private String message;

    private String path;

    /**
     * This starts empty, so a body without violations serializes as [] and getViolations does not
     * return null.
     */
    private List<EloViolation> violations = new ArrayList<>();

    public ErrorMessage() {
    }

    public ErrorMessage(Exception ex, HttpStatus status, String requestUri) {
        // The timestamp is the moment of construction, not the moment the response is sent.
        this.timestamp = new Date();
        // With a null status, both status and error stay null; HttpStatus.BAD_REQUEST, for
        // example, gives 400 and "Bad Request".
        if (Objects.nonNull(status)) {
            this.status = status.value();
            this.error = status.getReasonPhrase();
        }
        if (Objects.nonNull(ex)) {
            // This is the fully qualified class name, such as
            // br.com.ralronex.core.exception.EloValidationException; the constructor does not copy
            // violations from the exception.
            this.exception = ex.getClass().getName();
            this.message = ex.getMessage();
        }
        this.path = requestUri;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<EloViolation> getViolations() {
        return violations;
    }

    /**
     * Null is kept as an empty list.
     */
    public void setViolations(List<EloViolation> violations) {
        this.violations = violations == null ? new ArrayList<>() : violations;
    }
}
