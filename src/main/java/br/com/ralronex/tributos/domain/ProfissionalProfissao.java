/*
 * Maps one row of the ProfissionalProfissao table, linking a Profissional row to a Profissao row,
 * a Cbo entry and a CarteiraProfissional, and holding the card, visa and registration numbers,
 * dates and flags for that link. Lombok generates every getter and setter, and JPA loads each
 * many-to-one field through the join column named on it.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.time.LocalDate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash code cover every field except profissional and profissao, including the id and
 * the other related entities, so the hash
 * changes whenever any field is set; don't keep instances in hash-based collections across
 * changes.
 */
@Getter
@Setter
@EqualsAndHashCode
@Entity
@Table(name = "ProfissionalProfissao")
public class ProfissionalProfissao implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S_PROFISSIONALPROFISSAO_ID", applyOnMerge = true)
    @Column(name = "idkey")
    private Long id;

    private Long sequencia;

    /**
     * The join matches this table's sequenciacbo column to the same-named column of Cbo, rather
     * than leaving the referenced column to default.
     */
    @ManyToOne
    @JoinColumn(name = "sequenciacbo", referencedColumnName = "sequenciacbo")
    private Cbo cbo;

    /**
     * Joined through the pessoa column on both sides.
     */
    @ManyToOne
    @JoinColumn(name = "pessoa", referencedColumnName = "pessoa")
    @EqualsAndHashCode.Exclude
    private Profissional profissional;

    @ManyToOne
    @JoinColumn(name = "carteiraprofissional", referencedColumnName = "carteiraprofissional")
    private CarteiraProfissional carteiraProfissional;

    /**
     * Owning side of Profissao.profissionalProfissaoEntities.
     */
    @ManyToOne
    @JoinColumn(name = "profissao")
    @EqualsAndHashCode.Exclude
    @JsonIgnore
    private Profissao profissao;

    /**
     * Bean Validation rejects values longer than 20 characters, while null passes the check.
     */
    @Length(max = 20)
    @Column(name = "NROCARTEIRAPROFISSIONAL")
    private String numeroCarteiraProfissional;

    @Column(name = "DATACARTEIRAPROFISSIONAL")
    private LocalDate dataCarteiraProfissional;

    @Column(name = "VALIDADECARTEIRAPROFISSIONAL")
    private LocalDate validadeCarteiraProfissional;

    @Column(name = "DATAENTRADA")
    private LocalDate dataEntrada;

    @Column(name = "DATASAIDA")
    private LocalDate dataSaida;

    /**
     * Boxed, so an unset value stays null instead of false.
     */
    @Column(name = "ATIVO")
    private Boolean ativo;

    @Length(max = 20)
    @Column(name = "NROVISTO")
    private String numeroVisto;

    @Column(name = "DATAVISTO")
    private LocalDate dataVisto;

    @Column(name = "VALIDADEVISTO")
    private LocalDate validadeVisto;

    @Column(name = "NROREGISTRO")
    private Long numeroRegistro;

    @Column(name = "DATAREGISTRO")
    private LocalDate dataRegistro;

    @Column(name = "VALIDADEREGISTRO")
    private LocalDate validadeRegistro;

    /**
     * Validated to at most 1000 characters.
     */
    @Length(max = 1000)
    @Column(name = "ATRIBUICAO")
    private String atribuicao;

    @Column(name = "PRINCIPAL")
    private Boolean principal;

}
