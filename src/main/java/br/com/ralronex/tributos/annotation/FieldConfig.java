/*
 * Declares settings that reflection can read at run time from fields or types: min and max, which
 * default to 0 and Integer.MAX_VALUE, a date pattern, a replace string that defaults to one space,
 * and a leftPad flag that defaults to off.
 */
package br.com.ralronex.tributos.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface FieldConfig {

    int min() default 0;
    int max() default Integer.MAX_VALUE;
    String dateFormate() default "";
    String replace() default " ";
    boolean leftPad() default false;

}
