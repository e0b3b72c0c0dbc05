/*
 * Persists a protest record in TRIBPROTESTO and links it to the document it refers to, an optional
 * consent document, a cancellation reason and a batch job execution. A new record is built with
 * from, which stamps today's issue date and the user. cancelar later stamps the cancellation data
 * and clears the document link. ProtestoItem, ProtestoBloqueto and ProtestoOcorrenciaCenprot rows
 * are owned children, saved and deleted through this entity's lists. isProtestado combines the
 * internal situation with the separate situacaoCenprotMS.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.SituacaoProtestoCenprotConverter;
import br.com.ralronex.tributos.converter.SituacaoProtestoConverter;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.enums.SituacaoProtesto;
import br.com.ralronex.tributos.enums.cenprot.SituacaoProtestoCenprotMS;
import br.com.ralronex.tributos.security.SecurityUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

/**
 * Classe Owner, contém todas as informações do protesto.
 */

@Entity
@Table(name = "TRIBPROTESTO")
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class Protesto implements EloEntity<Long>, Serializable {

    /**
     * Equality, hash code and toString rest on this id alone, so they compare only by id and
     * ignore every other field.
     */
    @Id
    @Column(name = "idprotesto")
    @EloSequence(sequenceName = "s05idprotesto", applyOnMerge = true)
    @Getter
    @Setter
    private Long id;
    @Column(nullable = false, precision = 10)
    @Getter
    @Setter
    private Long entidade;
    @Column(nullable = false, precision = 10)
    @Getter
    @Setter
    private Long exercicio;
    @Column(nullable = false, precision = 10)
    @Getter
    @Setter
    private Long protesto;
    /**
     * entidade comes from a formula over this table's own entidade column, so the document is
     * looked up within the protesto's entidade. This link writes only exerciciodocumento,
     * tipodocumento and documento.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "exerciciodocumento", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "tipodocumento", referencedColumnName = "tipodocumento")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "documento", referencedColumnName = "documento"))
    })
    @Getter
    @Setter
    private Documento documento;
    @Column
    @Getter
    @Setter
    private LocalDate dataEmissao;
    @Column(precision = 10)
    @Getter
    @Setter
    private Long exercicioProcesso;
    @Column(precision = 10)
    @Getter
    @Setter
    private Long idProcesso;
    @Column(length = 250)
    @Getter
    @Setter
    private String usuario;
    @Convert(converter = SituacaoProtestoConverter.class)
    @Getter
    @Setter
    private SituacaoProtesto situacao;
    @Convert(converter = SituacaoProtestoCenprotConverter.class)
    @Getter
    @Setter
    private SituacaoProtestoCenprotMS situacaoCenprotMS;
    @Column
    @Getter
    @Setter
    private LocalDate dataCancelamento;
    @Column(length = 250)
    @Getter
    @Setter
    private String usuarioCancelamento;
    /**
     * Same pattern as documento: it shares entidade but writes the anu_ columns, and cancelar
     * leaves this link untouched.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "anu_exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "anu_tipo", referencedColumnName = "tipodocumento")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "anu_documento", referencedColumnName = "documento")),
    })
    @Getter
    @Setter
    private Documento documentoAnuencia;
    @Column(length = 400)
    @Getter
    @Setter
    private String observacaoCancelamento;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idprotestomotivocancelamento")
    @Getter
    @Setter
    private ProtestoMotivoCancelamento idProtestomotivoCancelamento;
    /**
     * Items point back through the protesto inside their composite id. With orphanRemoval,
     * removing an item from this list deletes its row on flush, and cascade ALL saves or deletes
     * items together with the protesto.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "id.protesto", orphanRemoval = true, cascade = CascadeType.ALL)
    @Getter
    @Setter
    private List<ProtestoItem> protestoItems = new ArrayList<>();
    @ManyToOne
    @JoinColumn(name = "idjobgeracao", referencedColumnName = "job_execution_id")
    @Getter
    @Setter
    private BatchJobExecution batchJobExecution;

    /**
     * Same ownership as protestoItems, but these children point back through a plain protesto
     * field; the same holds for ocorrenciasCenprot below.
     */
    @OneToMany(mappedBy = "protesto", orphanRemoval = true, cascade = CascadeType.ALL)
    @Getter
    @Setter
    private List<ProtestoBloqueto> protestoBloquetos = new ArrayList<>();

    @OneToMany(mappedBy = "protesto", orphanRemoval = true, cascade = CascadeType.ALL)
    @Getter
    @Setter
    private List<ProtestoOcorrenciaCenprot> ocorrenciasCenprot = new ArrayList<>();

    @Getter
    @Setter
    private UUID idTermoProtestoS3;
    @Getter
    @Setter
    private UUID idCertidaoProtestoS3;

    @Column(name = "observacaogeracaodocumento")
    @Getter
    @Setter
    private String observacaoGeracaoDocumento;

    /**
     * Leaves id, protesto and both situations null. Here exercicio is the protesto's own year,
     * while the document's year reaches exerciciodocumento through the association.
     */
    public static Protesto from(Documento documento, Long exercicio, Long entidade, String usuario) {
        Protesto protesto = new Protesto();
        // the documento's own object, not a lazy proxy: the columns of the association are read from its fields
        protesto.setDocumento((Documento) Hibernate.unproxy(documento));
        protesto.setExercicio(exercicio);
        protesto.setEntidade(entidade);
        protesto.setDataEmissao(LocalDate.now());
        protesto.setUsuario(usuario);
        return protesto;
    }

    @JsonIgnore
    public boolean isProtestado() {
        // && binds tighter than ||, so this reads as: situacao is in situacoesProtestado, or
        // situacaoCenprotMS equals PROTESTADO. For example, situacao null with situacaoCenprotMS
        // PROTESTADO gives true.
        return (Objects.nonNull(situacao) && SituacaoProtesto.situacoesProtestado().contains(situacao))
                || (Objects.nonNull(situacaoCenprotMS))
                && situacaoCenprotMS == SituacaoProtestoCenprotMS.PROTESTADO;
    }

    @JsonIgnore
    public Protesto cancelar() {
        // Passing null overwrites any earlier observacaoCancelamento.
        return cancelar(null);
    }

    @JsonIgnore
    public Protesto cancelar(String observacao) {
        dataCancelamento = LocalDate.now();
        // The cancelling user comes from SecurityUtils rather than from a parameter.
        usuarioCancelamento = SecurityUtils.getUserAise();
        // Only situacao changes here; situacaoCenprotMS is kept, so isProtestado still returns
        // true when it is PROTESTADO.
        situacao = SituacaoProtesto.CANCELADO;
        observacaoCancelamento = observacao;
        // Dropping the link nulls exerciciodocumento, tipodocumento and documento on flush.
        // entidade keeps its value because the association does not write it. The method returns
        // this so calls can be chained.
        setDocumento(null);
        return this;
    }
}
