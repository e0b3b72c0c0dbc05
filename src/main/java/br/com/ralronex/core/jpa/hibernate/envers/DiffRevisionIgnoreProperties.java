package br.com.ralronex.core.jpa.hibernate.envers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On an association: the properties of the associated object that the change history built by
 * {@link RevisionReader} leaves out.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface DiffRevisionIgnoreProperties {

    String[] value();
}
