/*
 * Read-only view of one calculation script line: its order, identifier, type, expressions,
 * obligatory flag and linked dynamic field.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.tributos.domain.camposdinamicos.Campo;

public interface CalculoScriptBase {

    Long getId();

    Long getOrdem();

    String getIdentificador();

    Boolean getObrigatorio();

    TipoCalculoScript getTipo();

    String getExpressao();

    String getExpressaoVerdadeira();

    String getExpressaoFalsa();

    Campo getCampoDinamico();

}
