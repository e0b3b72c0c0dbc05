/*
 * Bundles negotiated-payment debits, and optionally credits, together with totals summed over the
 * debits when the object is constructed. Both argument constructors run the same loop over the
 * debit list, and the credit list is only stored. Totals are computed once. Later changes through
 * the Lombok setters or to the lists do not recompute them.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class DebitoPagamentoNegociadoComTotalizadorDTO {

    /**
     * The empty defaults give no-argument instances empty lists rather than null.
     */
    private List<DebitoPagamentoNegociadoDTO> debitos = new ArrayList<>();

    private List<CreditoPagamentoNegociadoDTO> creditos = new ArrayList<>();

    /**
     * Every total starts at zero, so an empty debit list yields all totals as zero.
     */
    private BigDecimal valorTotal = BigDecimal.ZERO;

    private BigDecimal valorAcrescimos = BigDecimal.ZERO;

    private BigDecimal valorDescontos = BigDecimal.ZERO;

    private BigDecimal valorPrincipal = BigDecimal.ZERO;

    private BigDecimal valorAbatido = BigDecimal.ZERO;

    private BigDecimal valorRestante = BigDecimal.ZERO;

    private BigDecimal valorHonorarios = BigDecimal.ZERO;

    private BigDecimal valorRestanteComAcrescimos = BigDecimal.ZERO;

    /**
     * Keeps the given list reference rather than a copy; a null list throws a NullPointerException
     * in the loop.
     */
    public DebitoPagamentoNegociadoComTotalizadorDTO(List<DebitoPagamentoNegociadoDTO> debitos) {
        this.debitos = debitos;

        for (DebitoPagamentoNegociadoDTO debito : this.debitos) {
            // Principal, additions, discounts and total are added as they are, so a null in any of
            // them makes construction throw. The remaining four amounts count null as zero, so
            // abated values of 5 and null sum to 5.
            this.valorPrincipal = this.valorPrincipal.add(debito.getValorPrincipal());
            this.valorAcrescimos = this.valorAcrescimos.add(debito.getValorAcrescimos());
            this.valorDescontos = this.valorDescontos.add(debito.getValorDescontos());
            this.valorTotal = this.valorTotal.add(debito.getValorTotal());
            this.valorAbatido = this.valorAbatido.add(Optional.ofNullable(debito.getValorAbatido()).orElse(BigDecimal.ZERO));
            this.valorRestante = this.valorRestante.add(Optional.ofNullable(debito.getValorRestante()).orElse(BigDecimal.ZERO));
            this.valorHonorarios = this.valorHonorarios.add(Optional.ofNullable(debito.getValorHonorario()).orElse(BigDecimal.ZERO));
            this.valorRestanteComAcrescimos = this.valorRestanteComAcrescimos.add(Optional.ofNullable(debito.getValorRestanteComAcrescimos()).orElse(BigDecimal.ZERO));
        }
    }

    /**
     * Produces the same totals as the single-argument constructor. Credits are stored but never
     * change any total.
     */
    public DebitoPagamentoNegociadoComTotalizadorDTO(List<DebitoPagamentoNegociadoDTO> debitos, List<CreditoPagamentoNegociadoDTO> creditos) {
        this.debitos = debitos;
        this.creditos = creditos;

        for (DebitoPagamentoNegociadoDTO debito : this.debitos) {
            this.valorPrincipal = this.valorPrincipal.add(debito.getValorPrincipal());
            this.valorAcrescimos = this.valorAcrescimos.add(debito.getValorAcrescimos());
            this.valorDescontos = this.valorDescontos.add(debito.getValorDescontos());
            this.valorTotal = this.valorTotal.add(debito.getValorTotal());
            this.valorAbatido = this.valorAbatido.add(Optional.ofNullable(debito.getValorAbatido()).orElse(BigDecimal.ZERO));
            this.valorRestante = this.valorRestante.add(Optional.ofNullable(debito.getValorRestante()).orElse(BigDecimal.ZERO));
            this.valorHonorarios = this.valorHonorarios.add(Optional.ofNullable(debito.getValorHonorario()).orElse(BigDecimal.ZERO));
            this.valorRestanteComAcrescimos = this.valorRestanteComAcrescimos.add(Optional.ofNullable(debito.getValorRestanteComAcrescimos()).orElse(BigDecimal.ZERO));
        }
    }
}
