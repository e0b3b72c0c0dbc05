/*
 * Holds a list of open debits with their summed principal, additions, discounts and totals,
 * computed once when built from the list.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import static java.math.BigDecimal.ZERO;

@Data
@NoArgsConstructor
public class DebitosEmAbertoComTotalizadorDTO {

    private List<DebitoEmAbertoDTO> debitos;

    /**
     * With the no-args constructor all sums stay zero and the list stays null.
     */
    private BigDecimal valorTotal = ZERO;

    private BigDecimal valorAcrescimos = ZERO;

    private BigDecimal valorDescontos = ZERO;

    private BigDecimal valorPrincipal = ZERO;

    // Totaliza os valores dos débitos informados
    public DebitosEmAbertoComTotalizadorDTO(List<DebitoEmAbertoDTO> debitos) {
        this.debitos = debitos;
        // Sums are running BigDecimal additions, e.g. principals 10.00 and 5.50 give 15.50;
        // replacing debitos later through its setter leaves the sums unchanged.
        for (DebitoEmAbertoDTO d : this.debitos) {
            this.valorPrincipal = this.valorPrincipal.add(d.getValorPrincipal());
            this.valorAcrescimos = this.valorAcrescimos.add(d.getValorAcrescimos());
            this.valorDescontos = this.valorDescontos.add(d.getValorDescontos());
            this.valorTotal = this.valorTotal.add(d.getValorTotal());
        }
    }

}
