package br.com.ralronex.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares on a configuration class that the application keeps an Envers audit history of its
 * entities. Envers itself is switched on by hibernate-envers on the class path, and the revision
 * reader is a core component found by the core component scan, so the annotation needs no import
 * of its own.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnableAudit {
}
