/*
 * JPA entity for one payment batch, keyed by the composite PagamentoLoteId (entidade, exercicio,
 * lote). Convenio and ContaBancaria are joined through this row's entidade column plus a read-only
 * numeric column, while the writable copies of those numbers are kept in step by the custom
 * setters. The converters store situacao and tipo as single-letter codes. verificaSituacaoLote
 * rejects work on a closed batch, and getPodeIntegrarLotePagamento allows accounting integration
 * only for closed batches.
 */
package br.com.ralronex.tributos.domain.pagamento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.converter.SituacaoPagamentoLoteConverter;
import br.com.ralronex.tributos.converter.TipoPagamentoLoteConverter;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash code use only the composite id, so two instances with equal keys compare equal
 * whatever their other fields hold.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBPAGAMENTOLOTE")
public class PagamentoLote implements EloEntity<PagamentoLoteId> {

    @EmbeddedId
    private PagamentoLoteId id;

    @NotNull(message = "Data do lote obrigatório no pagamento lote")
    private LocalDate dataLote;

    private LocalDate dataMovimento;

    private LocalDate dataCredito;

    /**
     * This is the field that writes the convenio column, because the association below maps the
     * same column as non-insertable and non-updatable.
     */
    @JsonIgnore
    @Column(name = "convenio")
    private Long convenioNumero;

    /**
     * Matches Convenio on both this row's entidade and the convenio column, so a convenio number
     * only resolves within the same entidade.
     */
    @ManyToOne
    @JoinColumnsOrFormulas(
            value = {
                @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
                @JoinColumnOrFormula(column = @JoinColumn(name = "convenio", referencedColumnName = "convenio", insertable = false, updatable = false))
            }
    )
    private Convenio convenio;

    /**
     * This field writes the contabancaria column, which the lazy association below only reads.
     */
    @JsonIgnore
    @Column(name = "contabancaria")
    private Long contaBancariaNumero;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas(
        value = {
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "contabancaria", referencedColumnName = "contabancaria", insertable = false, updatable = false))
        }
    )
    private ContaBancaria contaBancaria;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "banco")
    private Banco banco;

    @Convert(converter = TipoPagamentoLoteConverter.class)
    private TipoPagamentoLote tipo;

    @Column(name = "situacaoLote")
    @Convert(converter = SituacaoPagamentoLoteConverter.class)
    private SituacaoPagamentoLote situacao;

    private Long numeroLote;

    private String arquivoHash;

    private String nomeArquivo;

    private TipoArquivoRetornoPagamento tipoArquivo;

    @Length(max = 400)
    private String observacao;

    @ManyToOne
    @JoinColumn(name = "IDJOB", referencedColumnName = "JOB_EXECUTION_ID")
    private BatchJobExecution batchJobExecution;

    /**
     * Inverse side of the relation, so changes to this list are not written and the owning field
     * is LoteIntegracaoContabil.pagamentoLote.
     */
    @OneToMany(mappedBy = "pagamentoLote")
    private List<LoteIntegracaoContabil> lotesIntegracaoContabil;

    private Boolean loteManual;

    private Boolean arquivoRetorno;

    private Long numeroBaixas;

    /**
     * Setting convenio also copies its number into convenioNumero, which is the column actually
     * persisted, and null clears both; a convenio with number 42 stores 42.
     */
    public void setConvenio(Convenio convenio) {
        this.convenio = convenio;
        this.convenioNumero = convenio != null ? convenio.getConvenio() : null;
    }

    /**
     * Same as setConvenio: the account number goes into the writable contaBancariaNumero, and null
     * clears it.
     */
    public void setContaBancaria(ContaBancaria contaBancaria) {
        this.contaBancaria = contaBancaria;
        this.contaBancariaNumero = contaBancaria != null ? contaBancaria.getContaBancaria() : null;
    }

    /**
     * Only FECHADO throws, so ABERTO and a null situacao both pass.
     */
    public void verificaSituacaoLote(){
        if (SituacaoPagamentoLote.FECHADO.equals(this.getSituacao())){
            throw new EloValidationException("Lote não está em aberto");
        }
    }

    /**
     * Returns true only when an account is set, its integraArrecadacao is exactly TRUE (null
     * counts as false) and the batch is FECHADO. Reading the lazy contaBancaria may load it from
     * the database.
     */
    public boolean getPodeIntegrarLotePagamento(){
        if (Objects.nonNull(this.getContaBancaria())){
            return Boolean.TRUE.equals(this.getContaBancaria().getIntegraArrecadacao()) && SituacaoPagamentoLote.FECHADO.equals(this.getSituacao());
        }
        return false;
    }

}
