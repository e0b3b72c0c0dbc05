package br.com.ralronex.core.exception;

import br.com.ralronex.core.validation.EloViolation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A business-rule failure shown to the user. GlobalControllerExceptionHandler answers it with 400
 * and puts the violations, if any, in the error body.
 */
public class EloValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final List<EloViolation> violations;

    public EloValidationException(String message) {
        this(message, Collections.emptyList());
    }

    /**
     * The list is copied; null is taken as no violations.
     */
    public EloValidationException(String message, List<EloViolation> violations) {
        super(message);
        this.violations = violations == null ? new ArrayList<>() : new ArrayList<>(violations);
    }

    public List<EloViolation> getViolations() {
        return violations;
    }
}
