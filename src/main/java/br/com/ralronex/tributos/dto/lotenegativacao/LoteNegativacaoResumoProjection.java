/*
 * A read-only view whose getters a query fills, one per column; LoteNegativacaoResumoDTO.from
 * copies it into the DTO.
 */
package br.com.ralronex.tributos.dto.lotenegativacao;

import java.math.BigDecimal;
import java.time.LocalDate;

public interface LoteNegativacaoResumoProjection {
    Long getId();

    String getFiltro();

    LocalDate getDataSimulacao();

    String getUsuarioSimulacao();

    LocalDate getDataGeracaoNegativacao();

    String getUsuarioGeracaoNegativacao();

    LocalDate getDataRegistroNegativacao();

    String getUsuarioRegistroNegativacao();

    LocalDate getDataExclusaoRegistroNegativacao();

    String getUsuarioExclusaoRegistroNegativacao();

    LocalDate getDataExclusaoLote();

    String getUsuarioExclusaoLote();

    /**
     * Returned as plain text rather than the enum; the DTO factory converts it by constant name,
     * so the value must match one exactly.
     */
    String getSituacao();

    Long getIdConvenioNegativacao();

    String getConvenioNegativacao();

    Long getQtdeRegistros();

    Long getQtdeNegativacoes();

    BigDecimal getValorTotalLote();

    BigDecimal getValorTotalNegativacoes();
}
