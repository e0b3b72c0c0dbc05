package br.com.ralronex.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field (an id, a part of an embedded id or a plain column) whose value is drawn from a
 * database sequence when the entity is saved while the field is still null.
 * <p>
 * The value is filled by {@link br.com.ralronex.core.jpa.support.EloSequenceGenerator}, which
 * Hibernate calls on persist (always) and on merge (only when {@link #applyOnMerge()} is set or the
 * entity is still new).
 * <ul>
 * <li>{@link #sequenceName()} names the sequence. It may be a template such as
 * {@code "S05CARNE_#{entidade}_#{exercicio}"}, whose {@code #{...}} parts are read from the object
 * that holds the field. A missing sequence is created, starting after the highest value already in
 * the column.</li>
 * <li>{@link #sequenceNameFactory()} is a SpEL template that yields the name at run time; beans are
 * reachable by name and the entity as {@code #entity}. A blank result leaves the field alone.</li>
 * <li>With neither, the next value is the highest value in the column plus one.</li>
 * </ul>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EloSequence {

    /**
     * Name of the database sequence, or a template of it.
     */
    String sequenceName() default "";

    /**
     * Also fill the field when an entity that is not new is merged.
     */
    boolean applyOnMerge() default false;

    /**
     * SpEL template that computes the sequence name for the entity being saved.
     */
    String sequenceNameFactory() default "";
}
