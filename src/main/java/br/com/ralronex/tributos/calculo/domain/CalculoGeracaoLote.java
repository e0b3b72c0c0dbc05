/*
 * Persists a batch-generation setup for one Calculo: a description, a per-batch quantity, the user
 * and generation date, and three owned child lists of filters, groupings and orderings. Each child
 * row holds the foreign key in its own calculoGeracaoLote field, so a child added to a list must
 * also have that field set to this instance. Saving or deleting this entity cascades to all three
 * lists, and removing a child from a list deletes its row.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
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

import org.hibernate.validator.constraints.Length;

/**
 * Equality and hashing use only id, so two unsaved instances (both with a null id) compare equal.
 * toString prints only id, so it never walks the child lists.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@NoArgsConstructor
@Entity
@Table(name = "calculogeracaolote")
public class CalculoGeracaoLote implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_calculogeracaolote")
    private Long id;

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    @JoinColumn(name = "idcalculo")
    private Calculo calculo;

    @Length(max = 400)
    private String descricao;

    private Long quantidadePorLote;

    @Length(max = 250)
    private String usuario;

    private LocalDate dataGeracao;

    /**
     * Each list starts empty, so it is never null on a new instance.
     */
    @OneToMany(orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "calculoGeracaoLote")
    private List<CalculoGeracaoLoteFiltro> filtros = new ArrayList<>();

    @OneToMany(orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "calculoGeracaoLote")
    private List<CalculoGeracaoLoteAgrupamento> agrupamentos = new ArrayList<>();

    @OneToMany(orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "calculoGeracaoLote")
    private List<CalculoGeracaoLoteOrdenacao> ordenacao = new ArrayList<>();

}
