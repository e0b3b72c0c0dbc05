package br.com.ralronex.core.validation;

import br.com.ralronex.core.metamodel.loader.MetaModelLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

/**
 * Validates an object and returns its problems as {@link EloViolation}s instead of throwing: the
 * Bean Validation constraints of the object (and of what it cascades to with @Valid), then every
 * {@link CustomValidator} bean that supports its class.
 */
@Component
public class EloValidatorExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(EloValidatorExecutor.class);

    private final Validator validator;

    private final ObjectProvider<CustomValidator<?>> customValidators;

    public EloValidatorExecutor(Validator validator, ObjectProvider<CustomValidator<?>> customValidators) {
        this.validator = validator;
        this.customValidators = customValidators;
    }

    /**
     * The violations of the object, Bean Validation first; empty for a valid or null object.
     */
    public List<EloViolation> validate(Object target) {
        if (Objects.isNull(target)) {
            return Collections.emptyList();
        }
        List<EloViolation> violations = new ArrayList<>();
        for (ConstraintViolation<Object> violation : validator.validate(target)) {
            String field = violation.getPropertyPath().toString();
            violations.add(new EloViolation(violation.getMessage(), caption(violation.getRootBeanClass(), field), field,
                    violation.getRootBeanClass()));
        }

        Errors errors = new BeanPropertyBindingResult(target, target.getClass().getSimpleName());
        customValidators.orderedStream()
                .filter(custom -> custom.supports(target.getClass()))
                .forEach(custom -> custom.validate(target, errors));
        for (ObjectError error : errors.getAllErrors()) {
            violations.add(toViolation(error, target.getClass()));
        }
        return violations;
    }

    private static EloViolation toViolation(ObjectError error, Class<?> rootClass) {
        String message = error.getDefaultMessage() != null ? error.getDefaultMessage() : error.getCode();
        if (error instanceof FieldError) {
            String field = ((FieldError) error).getField();
            return new EloViolation(message, caption(rootClass, field), field, rootClass);
        }
        // reject(code, defaultMessage): the code is the short title of the problem.
        return new EloViolation(message, error.getCode(), null, rootClass);
    }

    private static String caption(Class<?> rootClass, String field) {
        if (Objects.isNull(field) || field.isEmpty()) {
            return field;
        }
        try {
            return MetaModelLoader.newMetaModel(rootClass, true).getCaption(field);
        } catch (IllegalArgumentException e) {
            LOG.debug("Caption not found for field {} of {}", field, rootClass.getName(), e);
            return field;
        }
    }
}
