/*
 * Links an installment tax debit id to its tax debit id, with an update amount that starts at zero
 * rather than null.
 */
package br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class DebitosEstornoAtualizacaoDTO {

    private Long idDebitoParcelaTributo;
    private BigDecimal valorAtualizacao = BigDecimal.ZERO;
    private Long idDebitoTributo;


}
