/*
 * Maps a row of tribprojetodebito that ties a project to a debt and a usage, and holds a project
 * item number as a plain value. The project and debt references share the entidade column. The
 * debt reference is read-only, so its key columns are written only through the scalar fields
 * beside it. Equality, hash code and toString all depend on id alone.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Utilizacao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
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

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;

@Getter
@NoArgsConstructor
@Setter
@Entity
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "tribprojetodebito")
public class ProjetoDebito implements EloEntity<Long> {

    /**
     * As the only field in equals and hashCode, two instances whose id is still null compare equal
     * until an id is assigned.
     */
    @Id
    @Column(name = "projetodebito")
    @ToString.Include
    @EqualsAndHashCode.Include
    @EloSequence(sequenceName = "s05tribprojetodebito", applyOnMerge = true)
    private Long id;

    /**
     * Joins on entidade, exercicioprojeto and projeto, so the project's exercise is kept apart
     * from the debt's exercise in exerciciodebito.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(column = @JoinColumn(name = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "exercicioprojeto", referencedColumnName = "exercicio")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "projeto", referencedColumnName = "projeto")) })
    private Projeto projeto;

    private Long exercicioDebito;
    private Long tipoCadastro;
    private Long cadastroGeral;

    /**
     * Stored in guiarecolhimento, the same column the debito join reads, so changing this value is
     * what points that join at another debt.
     */
    @Column(name = "guiarecolhimento")
    private Long divida;
    private Long subDivida;

    /**
     * Every join column here is insertable and updatable false, so assigning a different Debito
     * writes no column; set the scalar key fields instead. JSON output of the debt leaves out
     * parcelas, tributos, observacoes and processos.
     */
    @ManyToOne
    @JsonIgnoreProperties({ "parcelas", "tributos", "observacoes", "processos" })
    @JoinColumns({ @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false), @JoinColumn(name = "exerciciodebito", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", insertable = false, updatable = false), @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", insertable = false, updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false), @JoinColumn(name = "subdivida", referencedColumnName = "subdivida", insertable = false, updatable = false) })
    private Debito debito;

    private Long projetoItem;
    private Long tipoGuiaRecolhimento;

    @ManyToOne
    @JoinColumn(name = "utilizacao", referencedColumnName = "utilizacao")
    private Utilizacao utilizacao;
}
