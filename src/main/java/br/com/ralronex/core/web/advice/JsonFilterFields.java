package br.com.ralronex.core.web.advice;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Limits the JSON written for a response body of the annotated type (alone, in a collection or in
 * a page) to the listed properties. Nested properties are given as dotted paths, e.g.
 * {@code "certificadoRaw.name"}. Applied by {@link FilterJsonResponseAdvice}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonFilterFields {

    /**
     * Properties (dotted paths) kept in the JSON.
     */
    String[] of();
}
