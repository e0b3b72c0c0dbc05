/*
 * JPA entity for an original debt installment settled inside a negotiated payment. Its composite
 * key, PagNegDebOrigemId, contains the negotiation key and the installment. The from factory turns
 * a debt DTO into a row, copying the amounts and picking an operation from the DTO's status.
 * isParcialmenteBaixado and isTotalmenteBaixado read that operation back.
 */
package br.com.ralronex.tributos.domain;

import static br.com.ralronex.tributos.dto.StatusPagamentoNegociado.PARCIAL;
import static br.com.ralronex.tributos.enums.OperacoesPagamentoNegociado.BAIXAR_DEBITO;
import static br.com.ralronex.tributos.enums.OperacoesPagamentoNegociado.DIVIDIR_DEBITO;
import static java.math.BigDecimal.ZERO;
import static java.util.Objects.nonNull;
import static javax.persistence.FetchType.LAZY;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.enums.OperacoesPagamentoNegociado;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@EqualsAndHashCode
@Entity
@Table(name = "TRIBPGTONEGOCIADODEBITOORIGEM")
public class PagamentoNegociadoDebOrigem implements EloEntity<PagNegDebOrigemId>, Serializable  {

    @EmbeddedId
    private PagNegDebOrigemId id;

    @MapsId("idpgtonegociado")
    @JoinColumn(name = "idpgtonegociado")
    @ManyToOne(fetch = LAZY)
    @JsonIgnore
    @MetaModelIgnore
    private PagamentoNegociado pagamentoNegociado;
    private LocalDate dataVencimento;
    /**
     * The ZERO defaults hold only until a setter runs. from() overwrites the amounts with whatever
     * the DTO returns.
     */
    private BigDecimal valor = ZERO;
    private BigDecimal juros = ZERO;
    private BigDecimal multa = ZERO;
    private BigDecimal correcao = ZERO;
    /**
     * Holds an OperacoesPagamentoNegociado tipo string, which the two predicates below compare
     * against.
     */
    private String operacao;
    private Boolean reparcelado;

    @ManyToOne(fetch = LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idparcelamento")
    private Parcelamento parcelamento;
    private BigDecimal totalDebito = ZERO;
    private BigDecimal valorTotal = ZERO;


    /**
     * Writes into the embedded id, so id must already exist. from() creates it, but the no-arg
     * constructor leaves it null.
     */
    public void setParcela(DebitoParcela parcela) {
        this.id.setDebitoParcela(parcela);
    }


    /**
     * The id is created empty. The caller still has to call setParcela and set pagamentoNegociado.
     * Example: a PARCIAL status with valorAbatido 150 gives totalDebito 150 and DIVIDIR_DEBITO.
     * Any other status, null included, gives totalDebito 0 and BAIXAR_DEBITO.
     */
    public static PagamentoNegociadoDebOrigem from(DebitoPagamentoNegociadoDTO debito) {
        var pagNegDebOrigemId = new PagNegDebOrigemId();
        var debOrigem = new PagamentoNegociadoDebOrigem();

        debOrigem.setId(pagNegDebOrigemId);
        debOrigem.setCorrecao(debito.getValorCorrecao());
        debOrigem.setDataVencimento(debito.getDataVencimento());
        debOrigem.setJuros(debito.getValorJuros());
        debOrigem.setMulta(debito.getValorMulta());
        debOrigem.setReparcelado(debito.getReparcelado());
        debOrigem.setValor(debito.getValorPrincipal());
        debOrigem.setValorTotal(debito.getValorTotal());

        // Builds a Parcelamento that carries only its id, enough to write idparcelamento without
        // loading the installment plan.
        if (nonNull(debito.getIdParcelamento())) {
            var parcelamento = new Parcelamento();
            parcelamento.setId(debito.getIdParcelamento());
            debOrigem.setParcelamento(parcelamento);
        }

        if (PARCIAL.equals(debito.getStatus())) {
            debOrigem.setTotalDebito(debito.getValorAbatido());
            debOrigem.setOperacao(DIVIDIR_DEBITO.getTipo());
        } else {
            debOrigem.setTotalDebito(ZERO);
            debOrigem.setOperacao(BAIXAR_DEBITO.getTipo());
        }

        return debOrigem;
    }

    /**
     * The constant is on the left of equals, so a null operacao makes both predicates false. A row
     * built by from() gets one of the two operations.
     */
    public boolean isParcialmenteBaixado() {
        return OperacoesPagamentoNegociado.DIVIDIR_DEBITO.getTipo().equals(operacao);
    }

    public boolean isTotalmenteBaixado() {
        return OperacoesPagamentoNegociado.BAIXAR_DEBITO.getTipo().equals(operacao);
    }
}
