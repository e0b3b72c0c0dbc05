package br.com.ralronex.core.json.update;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the property of an enum that identifies its constants in a partial JSON update: a value
 * given for a field of this enum type is matched against that property (e.g. {@code "codigo"})
 * rather than the constant name.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonUpdateEnumKey {

    /**
     * Name of the identifying property.
     */
    String value();
}
