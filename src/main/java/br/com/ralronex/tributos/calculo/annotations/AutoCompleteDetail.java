/*
 * Runtime-visible marker for methods, fields or types, carrying an optional label and table name
 * that both default to an empty string.
 */
package br.com.ralronex.tributos.calculo.annotations;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

@Retention(RUNTIME)
@Target({METHOD, FIELD, TYPE})
public @interface AutoCompleteDetail {

	String label() default "";
	
	String table() default "";
}
