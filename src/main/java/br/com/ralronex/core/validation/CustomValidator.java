package br.com.ralronex.core.validation;

import org.springframework.validation.Validator;

/**
 * A Spring {@link Validator} bean with business checks for entities of type T. Every bean of this
 * type whose {@link #supports(Class)} accepts an object is run by {@link EloValidatorExecutor}.
 *
 * @param <T> the validated type
 */
public interface CustomValidator<T> extends Validator {
}
