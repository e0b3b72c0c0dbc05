/*
 * Declares a required index and an optional date format on fields or types, both readable through
 * reflection at run time.
 */
package br.com.ralronex.tributos.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface SplitField {

    int index();
    String dateFormat() default "";

}
