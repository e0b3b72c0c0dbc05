/*
 * Marks a field at runtime with a label that can be read through reflection.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DynamicValidation {
  String label();
}
