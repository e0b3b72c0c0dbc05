/*
 * Read-only projection of one valuation row: two Long identifiers, a name, a valuation date held
 * as text, five BigDecimal venal values and an informadoManual value kept as a String.
 */
package br.com.ralronex.tributos.projection;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;

public interface ImobiliarioAvaliacaoProjection {
    Long getCadastroGeral();

    Long getSequencia();

    String getNome();

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    String getDataAvaliacao();

    BigDecimal getValorVenalCondominio();

    BigDecimal getValorVenalTerritorial();

    BigDecimal getValorVenalPredial();

    BigDecimal getValorVenalTerritorialITBI();

    BigDecimal getValorVenalPredialITBI();

    String getInformadoManual();
}
