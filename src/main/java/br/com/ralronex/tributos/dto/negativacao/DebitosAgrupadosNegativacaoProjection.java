/*
 * Exposes a debt's id, year, debt codes, installment and total value as getters, which
 * DebitosNegativacaoDTO.fromProjection copies.
 */
package br.com.ralronex.tributos.dto.negativacao;

import java.math.BigDecimal;

public interface DebitosAgrupadosNegativacaoProjection {

  Long getIdDebito();

  Long getExercicio();

  Long getDivida();

  String getDescricaoDivida();

  Long getSubDivida();

  Long getParcela();

  BigDecimal getValorTotal();
}
