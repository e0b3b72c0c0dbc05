/*
 * Runtime-retained annotation for methods, fields or types that records a field's origin (default
 * DINAMICO), its TipoCampo (default INTEIRO) and a label (default empty), all readable by
 * reflection.
 */
package br.com.ralronex.tributos.batch.alteracaocadastroemmassa;

import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;
import br.com.ralronex.tributos.enums.OrigemCampo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoCompleteFieldType {

    OrigemCampo origin() default OrigemCampo.DINAMICO;

    TipoCampo tipo() default TipoCampo.INTEIRO;

    String label() default "";
}
