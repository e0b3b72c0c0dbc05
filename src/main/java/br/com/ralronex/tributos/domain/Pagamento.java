/*
 * Maps one payment row of TRIBPAGAMENTO, keyed by the embedded PagamentoId, to its batch, bank
 * account, bank and credit links, and to the boleto payment that holds its per-debt entries. The
 * helper methods derive status and totals by streaming pagamentoBoleto's PagamentoDebito list, so
 * that association must be loaded before they are called. They are marked @JsonIgnore, which keeps
 * them out of JSON output. Being methods rather than fields, they also stay out of the equals,
 * hashCode and toString that @Data generates.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.enums.SituacaoPagamentoDebitoEnum;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

@Data
@Entity
@Table(name = "TRIBPAGAMENTO")
public class Pagamento implements EloEntity<PagamentoId> {

    @Caption("Id")
    @EmbeddedId
    private PagamentoId id;

    /**
     * The batch join reads this row's entidade column as a formula, while exercicioLote and lote
     * are ordinary join columns. This keeps the entidade column, which is shared with the bank
     * account join, from being written through this association.
     */
    @ManyToOne
    @JsonIgnore
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "exercicioLote", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "lote", referencedColumnName = "lote"))
    })
    private PagamentoLote lote;

    /**
     * Inverse side, since PagamentoBoleto holds the join columns, and every persistence operation
     * on this payment cascades to it.
     */
    @OneToOne(mappedBy = "pagamento", cascade = CascadeType.ALL)
    private PagamentoBoleto pagamentoBoleto;

    /**
     * Loaded lazily and joined on the same entidade formula plus the contabancaria column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "contabancaria", referencedColumnName = "contabancaria"))
    })
    private ContaBancaria contaBancaria;

    /**
     * The Java name differs from the column: dataMovimento is stored in dataLancamento.
     */
    @Column(name = "dataLancamento")
    private LocalDate dataMovimento;

    @NotNull(message = "Data pagamento é obrigatório no Pagamento")
    private LocalDate dataPagamento;

    private LocalDate dataCredito;

    private String usuario;

    private Long lotePref;

    private Long sequenciaPref;

    private String ocorrencia;

    /**
     * New instances start with false or zero here and in pagoAMenor and valorPagoAMaior, so these
     * fields are not null before they are set.
     */
    private Boolean simplesNacional = Boolean.FALSE;

    private BigDecimal valorPago = BigDecimal.ZERO;

    @Length(max = 30)
    private String tipoConversaoPagto;

    private Boolean naoAlteraSituacao;

    @ManyToOne
    @JsonIgnore
    @JoinColumn(name = "banco")
    private Banco banco;

    private LocalDate dataBaixa;

    private Long parcelaAnterior;

    private Long mesReferencia;

    private Long anoReferencia;

    private Boolean converte;

    /**
     * The Java name differs from the column: sequenciaLote is stored in sequenciaarquivo.
     */
    @Column(name = "sequenciaarquivo")
    private Long sequenciaLote;

    private Long numeroProcesso;

    private Long anoProcesso;

    private Boolean pagoAMenor = Boolean.FALSE;

    private BigDecimal valorPagoAMaior = BigDecimal.ZERO;

    /**
     * Inverse of VinculoCreditoPagamento.pagamento, so each link must point back to this payment.
     * orphanRemoval deletes a link's row once it is removed from this list.
     */
    @OneToMany(mappedBy = "pagamento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<VinculoCreditoPagamento> creditos = new ArrayList<>();

    @JsonIgnore
    public Boolean isEstornado() {
        // True when at least one debt entry is flagged as reversed, and an empty list gives false.
        return pagamentoBoleto.getPagamentosDebito().stream().anyMatch(PagamentoDebito::getEstorno);
    }

    @JsonIgnore
    public Boolean isDevolvidoTotal() {
        // allMatch is true on an empty list, so a payment with no debt entries counts as fully
        // returned.
        return pagamentoBoleto.getPagamentosDebito().stream().allMatch(p -> p.getSituacao() == SituacaoPagamentoDebitoEnum.DEVOLVIDO);
    }

    @JsonIgnore
    public BigDecimal getValorDevolvido() {
        // Sums the returned amounts and skips nulls: entries of 10.00, null and 5.50 give 15.50,
        // and no entries give zero.
        return pagamentoBoleto.getPagamentosDebito().stream()
                .map(PagamentoDebito::getValorDevolvido)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @JsonIgnore
    public BigDecimal getValorAcerto() {
        // The same null-skipping sum, over the settlement amounts.
        return pagamentoBoleto.getPagamentosDebito().stream()
                .map(PagamentoDebito::getValorAcerto)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @JsonIgnore
    public BigDecimal getValorPagamentoNegociado() {
        // The same null-skipping sum, over the negotiated payment amounts.
        return pagamentoBoleto.getPagamentosDebito().stream()
                .map(PagamentoDebito::getValorPgtoNegociado)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @JsonIgnore
    public Boolean isBaixaManual() {
        // The constant is compared first, so a null batch type yields false, but the lote itself
        // must be present.
        return TipoPagamentoLote.MANUAL.equals(getLote().getTipo());
    }

    @JsonIgnore
    public String getNomePessoa() {
        // Walks from the boleto payment to the boleto and then to its person, and each link must
        // be present.
        return getPagamentoBoleto().getBoleto().getPessoa().getNome();
    }

}
