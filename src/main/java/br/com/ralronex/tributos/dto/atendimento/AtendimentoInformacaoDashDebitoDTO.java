/*
 * Holds a debt total, the amount under negotiation and an overdue flag, built through Lombok's
 * all-arguments constructor or the two-argument one below.
 */
package br.com.ralronex.tributos.dto.atendimento;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AtendimentoInformacaoDashDebitoDTO {

    private BigDecimal valorTotal;
    private BigDecimal totalEmNegociacao;
    private Boolean isVencido;

    /**
     * Leaves totalEmNegociacao null, not zero.
     */
    public AtendimentoInformacaoDashDebitoDTO(BigDecimal valorTotal, Boolean isVencido) {
        this.valorTotal = valorTotal;
        this.isVencido = isVencido;
    }

}
