/*
 * Contract for a discount rule per CNPJ: an index, a CNPJ test, and the maximum discount given
 * contencioso state and dívida.
 */
package br.com.ralronex.tributos.service.autoinfracao;

import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracao;

import java.math.BigDecimal;

public interface CustomAutoInfracaoDesconto {
    Integer getIndex();
    Boolean accept(String cnpj);
    BigDecimal resolveMaximoDesconto(AutoInfracao autoInfracao, Boolean hasContencioso, Boolean isContenciosoDeferido, Long divida);
}
