/*
 * Persists an audited, searchable TRIBLOGRADOUROTESTADA row that ties a Logradouro to a block
 * (SetorQuadra), bounding Logradouro, LogradouroTrecho and Setor references, and owns two child
 * collections. mergeRespostasLogradouro rebuilds the RespostaLogradouro list from the current
 * items and the incoming ones, then points any unlinked item back at this entity. mergeElogeo
 * copies four location fields from another instance that has the same id. Most references are
 * audited only as foreign keys, so the referenced entities' own history is not kept.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.converter.LadoQuadraConverter;
import br.com.ralronex.tributos.domain.camposdinamicos.DynamicValidation;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaLogradouro;
import br.com.ralronex.tributos.util.ListUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.search.annotations.IndexedEmbedded;
import org.springframework.util.Assert;

import static javax.persistence.CascadeType.ALL;
import static javax.persistence.FetchType.LAZY;
import static org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED;

@Entity
@Table(name = "TRIBLOGRADOUROTESTADA")
@Audited
@Getter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class LogradouroTestada implements EloEntity<Long> {

    @Id
    @Caption("Id.")
    @Column(name = "IDLOGRADOUROTESTADA")
    @EloSequence(sequenceName = "S05IDLOGRADOUROTESTADA")
    @Setter
    private Long id;

    /**
     * Hibernate Search adds the indexed fields of the linked Logradouro to this entity's index
     * document, so this entity can be searched by them.
     */
    @IndexedEmbedded
    @ManyToOne
    @JoinColumn(name = "LOGRADOURO_IDKEY")
    @Audited(targetAuditMode = NOT_AUDITED)
    @Caption("Logradouro")
    @DynamicValidation(label = "Logradouro")
    @Setter
    private Logradouro logradouro;

    @Column(length = 15)
    @Caption("Face Quadra")
    @Setter
    private String faceQuadra;

    /**
     * The block is matched on a composite key, so distrito, setor and quadra must all be set
     * together to resolve a SetorQuadra.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "distrito", referencedColumnName = "distrito"),
            @JoinColumn(name = "setor", referencedColumnName = "setor"),
            @JoinColumn(name = "quadra", referencedColumnName = "quadra")
    })
    @Audited(targetAuditMode = NOT_AUDITED)
    @Caption("Quadra")
    @Setter
    private SetorQuadra setorQuadra;

    @ManyToOne
    @JoinColumn(name = "DELIMITACAOINICIAL_IDKEY")
    @Audited(targetAuditMode = NOT_AUDITED)
    @DynamicValidation(label = "Logradouro Inicial")
    @Setter
    private Logradouro logradouroInicial;

    @ManyToOne
    @JoinColumn(name = "DELIMITACAOFINAL_IDKEY")
    @Audited(targetAuditMode = NOT_AUDITED)
    @DynamicValidation(label = "Logradouro Final")
    @Setter
    private Logradouro logradouroFinal;

    @Column(name = "lado")
    @Caption("Lado Quadra")
    @Convert(converter = LadoQuadraConverter.class)
    @Setter
    private LadoQuadra lado;

    @Column(length = 20)
    @Caption("Quadra Oposta")
    @Setter
    private String quadraOposta;

    /**
     * Stored through BooleanToStringConverter; new instances start as false rather than null.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Exclusão Lógica")
    @Setter
    private Boolean exclusaoLogica = false;

    @ManyToOne
    @JoinColumn
    @Audited(targetAuditMode = NOT_AUDITED)
    @Setter
    private Quadricula quadricula;

    /**
     * This is a unidirectional mapping that owns the IDLOGRADOUROTESTADA foreign key, since the
     * child maps that column read-only. Removing an item from the list deletes its row. Items load
     * newest first, e.g. (exercicio 5, sequencia 2), (5, 1), (4, 9).
     */
    @OneToMany(cascade = ALL, orphanRemoval = true, fetch = LAZY)
    @JoinColumn(name = "IDLOGRADOUROTESTADA", updatable = false, nullable = false)
    @Caption("Testadas por Exercício")
    @NotAudited
    @OrderBy("exercicio DESC, sequencia DESC")
    private final List<LogradouroTestadaExercicio> logradouroTestadaExercicios = new ArrayList<>();

    /**
     * The answers own the relationship through their logradouroTestada field. An answer whose
     * back-reference is null is saved without the link, which is why
     * updateReferenciaRespostaLogradouro exists.
     */
    @NotAudited
    @JsonIgnore
    @MetaModelIgnore
    @OneToMany(cascade = ALL, mappedBy = "logradouroTestada")
    @Caption("Boletim Logradouro")
    private final List<RespostaLogradouro> respostasLogradouro = new ArrayList<>();

    @ManyToOne
    @JoinColumn(name = "logradourotrecho_idkey", referencedColumnName = "idkey")
    @Audited(targetAuditMode = NOT_AUDITED)
    @Setter
    private LogradouroTrecho logradouroTrecho;

    @ManyToOne
    @JoinColumn(name = "logradourotrechoinicial_idkey", referencedColumnName = "idkey")
    @Audited(targetAuditMode = NOT_AUDITED)
    @Setter
    private LogradouroTrecho logradouroTrechoInicial;

    @ManyToOne
    @JoinColumn(name = "logradourotrechofinal_idkey", referencedColumnName = "idkey")
    @Audited(targetAuditMode = NOT_AUDITED)
    @Setter
    private LogradouroTrecho logradouroTrechoFinal;

    @ManyToOne
    @Audited(targetAuditMode = NOT_AUDITED)
    @JoinColumn(name = "setortrechoinicial_idkey")
    @Setter
    private Setor setorTrechoInicial;

    @ManyToOne
    @Audited(targetAuditMode = NOT_AUDITED)
    @JoinColumn(name = "setortrechofinal_idkey")
    @Setter
    private Setor setorTrechoFinal;

    /**
     * Only null back-references are filled in. An answer already pointing at some entity keeps
     * that reference.
     */
    private void updateReferenciaRespostaLogradouro() {
        respostasLogradouro.forEach(respostaLogradouro -> {
            if (Objects.isNull(respostaLogradouro.getLogradouroTestada())) {
                respostaLogradouro.setLogradouroTestada(this);
            }
        });
    }

    /**
     * Returns this so calls can be chained.
     */
    public LogradouroTestada mergeRespostasLogradouro(List<RespostaLogradouro> respostas) {
        // ListUtils.merge receives the current answers, the incoming ones, Resposta::getId as the
        // key and RespostaLogradouro::merge as the combiner.
        List<RespostaLogradouro> respostasMerged = ListUtils.merge(getRespostasLogradouro(), respostas, Resposta::getId, RespostaLogradouro::merge);
        // The list is cleared and refilled rather than reassigned, because the field is final and
        // Hibernate tracks this collection instance. With orphanRemoval absent here, answers
        // dropped from the list are not deleted by this cascade.
        getRespostasLogradouro().clear();
        getRespostasLogradouro().addAll(respostasMerged);
        updateReferenciaRespostaLogradouro();
        return this;
    }

    /**
     * Only faceQuadra, lado, logradouro and setorQuadra are copied. Boundaries, trechos,
     * quadricula, both child lists and exclusaoLogica stay unchanged, and null values in the
     * source overwrite existing ones.
     */
    public LogradouroTestada mergeElogeo(LogradouroTestada logradouroTestadaToMerge) {
        // The source's id must be non-null: a null id throws NullPointerException before the
        // assertion runs. A different id makes Assert throw IllegalArgumentException.
        Assert.isTrue(logradouroTestadaToMerge.getId().equals(getId()),
                "Para fazer o merge, os cadastros devem ter o mesmo id");
        setFaceQuadra(logradouroTestadaToMerge.getFaceQuadra());
        setLado(logradouroTestadaToMerge.getLado());
        setLogradouro(logradouroTestadaToMerge.getLogradouro());
        setSetorQuadra(logradouroTestadaToMerge.getSetorQuadra());
        return this;
    }
}
