/*
 * Records one movement against a tax payment credit: paying a bill, moving the remaining balance
 * into a new credit, a refund item, a negotiated payment or a cancellation. Callers build an
 * instance with one of the static makeTo factories, which fill the amount, the user, today's date
 * and the source credit. They then chain a type setter such as pagamento() or restituicao(),
 * because no makeTo factory sets tipoMovimentacao. makeCancelamento is the only factory that sets
 * the type itself.
 */
package br.com.ralronex.tributos.domain.pagamentocredito;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItem;
import br.com.ralronex.tributos.dto.CreditoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.enums.pagamentocredito.TipoMovimentacaoCredito;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;

@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
@ToString(exclude = {"pagamentoCredito", "devolucaoCreditoItem", "boletoPago", "novoCredito"})
@Builder
@Entity
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "tribpagamentocreditomovimento")
public class PagamentoCreditoMovimentacao implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "S05IDPAGAMENTOCREDITOMOVIMENTO")
    @EqualsAndHashCode.Include
    private Long id;

    // The credit this movement draws from; JSON output shows only its id and pessoa.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pagamentocredito")
    @JsonIncludeProperties(value = {"id", "pessoa"})
    private PagamentoCredito pagamentoCredito;

    // Joined on two columns: iddevolucaocredito to the item's iddevolucaocredito and
    // iddevolucaocreditoitem to its sequenciaitem, so both must be set for the item to resolve.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(column = @JoinColumn(name = "iddevolucaocredito", referencedColumnName = "iddevolucaocredito")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "iddevolucaocreditoitem", referencedColumnName = "sequenciaitem"))
    })
    @JsonIgnore
    private DevolucaoCreditoItem devolucaoCreditoItem;

    // Stored as the enum constant's name, so renaming a TipoMovimentacaoCredito constant leaves
    // existing rows unreadable.
    @Column(name = "tipo")
    @Enumerated(EnumType.STRING)
    private TipoMovimentacaoCredito tipoMovimentacao;

    @Column(name = "datamovimentacao")
    private LocalDate dataMovimentacao;

    // Amount this movement takes from the credit; each factory fills it from a different source.
    @Column(name = "valorutilizado")
    private BigDecimal valorUtilizado;

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "boletopago")
    @JsonIncludeProperties(value = {"id", "bloqueto", "exercicioBloqueto"})
    private Bloqueto boletoPago;

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "novocredito")
    @JsonIncludeProperties(value = "id")
    private PagamentoCredito novoCredito;

    private String usuario;

    // Movement for paying a bill with the credit: the amount used is the bill's full value from
    // getValorBloqueto, and the type is left null until a setter such as pagamento() is chained.
    public static PagamentoCreditoMovimentacao makeTo(Bloqueto bloqueto, String usuarioCnpjCpf, PagamentoCredito credito) {
        return PagamentoCreditoMovimentacao.builder()
                .boletoPago(bloqueto)
                .valorUtilizado(bloqueto.getValorBloqueto())
                .usuario(usuarioCnpjCpf)
                .dataMovimentacao(LocalDate.now())
                .pagamentoCredito(credito)
                .build();
    }

    // Movement moving the credit's remaining balance into novoCredito: the amount is whatever
    // getSaldoDisponivel returns at the moment of the call, so it must run before that balance is
    // changed; transferenciaSaldoRemanescente() sets the matching type.
    public static PagamentoCreditoMovimentacao makeTo(PagamentoCredito novoCredito, String usuarioCnpjCpf, PagamentoCredito credito) {
        return PagamentoCreditoMovimentacao.builder()
                .valorUtilizado(credito.getSaldoDisponivel())
                .usuario(usuarioCnpjCpf)
                .dataMovimentacao(LocalDate.now())
                .pagamentoCredito(credito)
                .novoCredito(novoCredito)
                .build();
    }

    // Movement for a refund item: the amount is the item's getValorDevolucao, and boletoPago and
    // novoCredito stay null.
    public static PagamentoCreditoMovimentacao makeTo(DevolucaoCreditoItem devolucaoCreditoItem, String usuarioCnpjCpf, PagamentoCredito credito) {
        return PagamentoCreditoMovimentacao.builder()
                .valorUtilizado(devolucaoCreditoItem.getValorDevolucao())
                .devolucaoCreditoItem(devolucaoCreditoItem)
                .usuario(usuarioCnpjCpf)
                .dataMovimentacao(LocalDate.now())
                .pagamentoCredito(credito)
                .build();
    }

    // Unlike the other overloads, takes the credit first; the amount comes from the negotiated
    // DTO's getValorUtilizado rather than from the credit.
    public static PagamentoCreditoMovimentacao makeTo(PagamentoCredito credito, CreditoPagamentoNegociadoDTO creditoPagamentoNegociado, String usuarioCnpjCpf) {
        return PagamentoCreditoMovimentacao.builder()
                .valorUtilizado(creditoPagamentoNegociado.getValorUtilizado())
                .usuario(usuarioCnpjCpf)
                .dataMovimentacao(LocalDate.now())
                .pagamentoCredito(credito)
                .build();
    }

    // Each type setter mutates this instance and returns it so it can be chained after a factory;
    // calling a second one overwrites the first.
    public PagamentoCreditoMovimentacao pagamento() {
        this.tipoMovimentacao = TipoMovimentacaoCredito.PAGAMENTO;
        return this;
    }

    public PagamentoCreditoMovimentacao restituicao() {
        this.tipoMovimentacao = TipoMovimentacaoCredito.RESTITUICAO;
        return this;
    }

    public PagamentoCreditoMovimentacao transferenciaSaldoRemanescente() {
        this.tipoMovimentacao = TipoMovimentacaoCredito.TRANSFERENCIA_REMANESCENTE;
        return this;
    }

    public PagamentoCreditoMovimentacao estornoPagamento() {
        this.tipoMovimentacao = TipoMovimentacaoCredito.ESTORNO_PAGAMENTO;
        return this;
    }

    public PagamentoCreditoMovimentacao estornoRestituicao() {
        this.tipoMovimentacao = TipoMovimentacaoCredito.ESTORNO_RESTITUICAO;
        return this;
    }

    public PagamentoCreditoMovimentacao pagamentoNegociado() {
        this.tipoMovimentacao = TipoMovimentacaoCredito.PAGAMENTO_NEGOCIADO;
        return this;
    }

    public PagamentoCreditoMovimentacao cancelamento() {
        this.tipoMovimentacao = TipoMovimentacaoCredito.CANCELAMENTO;
        return this;
    }

    // Sets the type directly, so no cancelamento() call is needed; the cancelled amount is passed
    // in rather than read from the credit.
    public static PagamentoCreditoMovimentacao makeCancelamento(PagamentoCredito credito, BigDecimal valorCancelado, String usuario) {
        return PagamentoCreditoMovimentacao.builder()
                .pagamentoCredito(credito)
                .valorUtilizado(valorCancelado)
                .usuario(usuario)
                .dataMovimentacao(LocalDate.now())
                .tipoMovimentacao(TipoMovimentacaoCredito.CANCELAMENTO)
                .build();
    }
}
