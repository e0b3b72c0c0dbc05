/*
 * Runtime-visible marker for method parameters; its single value has no default and must be given
 * at each use.
 */
package br.com.ralronex.tributos.calculo.annotations;

import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

@Retention(RUNTIME)
@Target(PARAMETER)
public @interface AutoCompleteParameter {

    String value();

}
