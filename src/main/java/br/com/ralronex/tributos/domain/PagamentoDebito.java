/*
 * JPA entity for table TRIBPAGAMENTODEBITO that records how one boleto payment is applied to one
 * debit installment tax: principal, correction, interest and fine, the discounts on each, and
 * amounts for amounts paid, overpaid, underpaid, refunded and reversed. Instances are usually
 * built by from(), which copies the boleto's amounts and the installment's legal and debit
 * situation. Derived totals are computed on demand from the component fields, treating null as
 * zero. Equality and hash use only the embedded composite key.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.enums.SituacaoPagamentoDebitoEnum;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBPAGAMENTODEBITO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
public class  PagamentoDebito implements EloEntity<PagamentoDebitoId> {
    /**
     * Composite key of boleto payment and debit installment tax; it is the only member that takes
     * part in equals and hashCode.
     */
    @EmbeddedId
    @EqualsAndHashCode.Include
    private PagamentoDebitoId id;

    /**
     * Every amount starts at zero on a new instance, so the derived getters return zero rather
     * than failing before anything is set.
     */
    private BigDecimal valorCalculado = BigDecimal.ZERO;

	private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorPrincipal = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private BigDecimal valorPago = BigDecimal.ZERO;

    private Boolean estorno = Boolean.FALSE;

    /**
     * Stored by enum name, so renaming a constant changes what is read back from existing rows.
     */
    @Enumerated(EnumType.STRING)
    private SituacaoPagamentoDebitoEnum situacao = SituacaoPagamentoDebitoEnum.NORMAL;

    private BigDecimal valorPagoMaior = BigDecimal.ZERO;
    
    private SituacaoLegal situacaoLegal;
    
    private LocalDate dataEstorno;

    private BigDecimal valorDevolvido = BigDecimal.ZERO;

    private BigDecimal valorAcerto = BigDecimal.ZERO;

    private BigDecimal valorPgtoNegociado = BigDecimal.ZERO;

    private Boolean devolvido = Boolean.FALSE;

    private BigDecimal valorPagoMenor = BigDecimal.ZERO;

    private BigDecimal tempValorPago = BigDecimal.ZERO;

    private BigDecimal valorDescontoAux = BigDecimal.ZERO;

    private BigDecimal valorAux = BigDecimal.ZERO;

    private BigDecimal valorAtualizacao = BigDecimal.ZERO;

    private BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;

    private BigDecimal valorDescontoJuros = BigDecimal.ZERO;

    private BigDecimal valorDescontoMulta = BigDecimal.ZERO;

    private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;

    /**
     * The column name is shorter than the field name, so this mapping must stay explicit.
     */
    @Column(name = "valorDescontoJurosFinan")
    private BigDecimal valorDescontoJurosFinanciamento = BigDecimal.ZERO;

    /**
     * Not persisted: filled by from() for use during processing and lost when the entity is
     * reloaded.
     */
    @Transient
    private SituacaoParcela situacaoDebito;

    /**
     * Null guard used by all derived getters, because values copied from a boleto or loaded from
     * the table may be null.
     */
    private BigDecimal getValueOrZero(BigDecimal valor) {
        return valor != null ? valor : BigDecimal.ZERO;
    }

    /**
     * Sums all five per-component discounts, including the financing-interest discount;
     * valorDesconto itself is not part of this sum.
     */
    public BigDecimal getValorTotalDesconto() {
        return getValueOrZero(getValorDescontoPrincipal())
                .add(getValueOrZero(getValorDescontoJuros()))
                .add(getValueOrZero(getValorDescontoMulta()))
                .add(getValueOrZero(getValorDescontoCorrecao()))
                .add(getValueOrZero(getValorDescontoJurosFinanciamento()));
    }

    /**
     * Gross amount minus all discounts. Example: principal 100, correction 5, interest 3, fine 2,
     * principal discount 10, interest discount 1 gives 110 - 11 = 99.
     */
    public BigDecimal getValorTotal() {
        return getValueOrZero(getValorPrincipal())
                .add(getValueOrZero(getValorCorrecao()))
                .add(getValueOrZero(getValorJuros()))
                .add(getValueOrZero(getValorMulta()))
                .subtract(getValueOrZero(getValorTotalDesconto()));
    }

    public BigDecimal getValorPrincipalComDesconto() {
        return getValueOrZero(this.valorPrincipal)
                .subtract(getValueOrZero(this.valorDescontoPrincipal));
    }

    /**
     * Subtracts the financing-interest discount from principal, not the principal discount;
     * principal 100 with financing discount 4 gives 96.
     */
    public BigDecimal getValorPrincipalComDescontoJurosFinanciamento() {
        return getValueOrZero(this.valorPrincipal)
                .subtract(getValueOrZero(this.valorDescontoJurosFinanciamento));
    }

    public BigDecimal getValorMultaComDesconto() {
        return getValueOrZero(this.valorMulta)
                .subtract(getValueOrZero(this.valorDescontoMulta));
    }

    public BigDecimal getValorJurosComDesconto() {
        return getValueOrZero(this.valorJuros)
                .subtract(getValueOrZero(this.valorDescontoJuros));
    }

    public BigDecimal getValorCorrecaoComDesconto() {
        return getValueOrZero(this.valorCorrecao)
                .subtract(getValueOrZero(this.valorDescontoCorrecao));
    }

    /**
     * Builds an unsaved payment line from a boleto line and the boleto payment id. Calculated and
     * paid amounts are both set to the boleto total with additions, so the line starts as paid in
     * full. Requires the boleto id, its debit installment tax and that tax's installment to be
     * non-null.
     */
    public static PagamentoDebito from(BoletoDebito boletoDebito, Long idPagamentoBoleto) {
        PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
        pagamentoDebitoId.setDebitoParcelaTributo(boletoDebito.getId().getDebitoParcelaTributo());
        pagamentoDebitoId.setIdPagamentoBoleto(idPagamentoBoleto);

        PagamentoDebito pagamentoDebito = new PagamentoDebito();
        pagamentoDebito.setId(pagamentoDebitoId);
        pagamentoDebito.setValorPrincipal(boletoDebito.getValorPrincipalAcrescimo());
        pagamentoDebito.setValorJuros(boletoDebito.getValorJurosAcrescimo());
        pagamentoDebito.setValorMulta(boletoDebito.getValorMultaAcrescimo());
        pagamentoDebito.setValorCorrecao(boletoDebito.getValorCorrecaoAcrescimo());
        pagamentoDebito.setValorCalculado(boletoDebito.getValorTotalComAcrescimos());
        pagamentoDebito.setValorPago(boletoDebito.getValorTotalComAcrescimos());
        pagamentoDebito.setValorDesconto(boletoDebito.getValorDesconto());
        pagamentoDebito.setValorDescontoPrincipal(boletoDebito.getValorDescontoPrincipal());
        pagamentoDebito.setValorDescontoJuros(boletoDebito.getValorDescontoJuros());
        pagamentoDebito.setValorDescontoMulta(boletoDebito.getValorDescontoMulta());
        pagamentoDebito.setValorDescontoCorrecao(boletoDebito.getValorDescontoCorrecao());
        // Only this discount is replaced by zero when null; the other copied values may stay null
        // and rely on getValueOrZero in the getters.
        pagamentoDebito.setValorDescontoJurosFinanciamento(Optional.ofNullable(boletoDebito.getValorDescontoJurosFinan()).orElse(BigDecimal.ZERO));
        pagamentoDebito.setSituacaoLegal(boletoDebito.getId().getDebitoParcelaTributo().getDebitoParcela().getSituacaoLegal());
        pagamentoDebito.setSituacaoDebito(boletoDebito.getId().getDebitoParcelaTributo().getDebitoParcela()
                .getSituacaoDebito());
        return pagamentoDebito;
    }

    /**
     * Clears every addition and discount but keeps principal, calculated and paid amounts, so
     * getValorTotal afterwards equals the principal alone.
     */
    public void zeraAcrescimosEDescontos() {
        this.valorJuros = BigDecimal.ZERO;
        this.valorMulta = BigDecimal.ZERO;
        this.valorCorrecao = BigDecimal.ZERO;
        this.valorDesconto = BigDecimal.ZERO;
        this.valorDescontoPrincipal = BigDecimal.ZERO;
        this.valorDescontoJuros = BigDecimal.ZERO;
        this.valorDescontoMulta = BigDecimal.ZERO;
        this.valorDescontoCorrecao = BigDecimal.ZERO;
        this.valorDescontoJurosFinanciamento = BigDecimal.ZERO;
    }
}
