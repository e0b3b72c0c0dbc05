/*
 * Maps a row of tribprojetoobservacao: a text note tied to a project, with a date, a user string
 * and a type. The type passes through a JPA attribute converter on its way to the column, and
 * equality and toString use only id.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.projeto.TipoProjetoObservacaoConverter;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@NoArgsConstructor
@Setter
@Entity
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "tribprojetoobservacao")
public class ProjetoObservacao implements EloEntity<Long> {

    @Id
    @Column(name = "projetoobservacao")
    @ToString.Include
    @EqualsAndHashCode.Include
    @EloSequence(sequenceName = "s05tribprojetoobservacao", applyOnMerge = true)
    private Long id;

    /**
     * Lazy, and joined on entidade, exercicio and projeto, like the project reference in
     * ProjetoItem.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({ @JoinColumn(name = "entidade", referencedColumnName = "entidade"), @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"), @JoinColumn(name = "projeto", referencedColumnName = "projeto") })
    private Projeto projeto;

    private String observacao;
    private LocalDate data;
    private String usuario;

    /**
     * TipoProjetoObservacaoConverter turns the type into the column value on write and back on
     * read, so the stored form is whatever that converter defines.
     */
    @Convert(converter = TipoProjetoObservacaoConverter.class)
    private TipoProjetoObservacao tipo;
}
