/*
 * JPA entity for table tribmelhoriaedital, keyed by the composite MelhoriaEditalId, that links an
 * edital to its Ato, Divida, DividaGrupoVencimento, EntidadeTributacao and Comunicado and owns its
 * MelhoriaEditalObra list. Every association is lazy and joined partly through Hibernate formulas,
 * which only read their columns; a column is written only by an association that declares it as a
 * plain join column. equals, hashCode and toString use only id, so printing an instance never
 * loads the lazy associations.
 */
package br.com.ralronex.tributos.domain.contribuicaomelhoria;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaGrupoVencimento;
import br.com.ralronex.tributos.domain.EntidadeTributacao;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaEditalId;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

/**
 * Representação da tabela tribMelhoriaEdital
 */
@Entity
@Table(name = "tribmelhoriaedital")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class MelhoriaEdital implements EloEntity<MelhoriaEditalId>, Serializable {

    @EmbeddedId
    private MelhoriaEditalId id;
    /**
     * Both join parts are formulas, so this link is read-only and setting ato writes no column.
     * JSON output keeps only the listed Ato properties.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "numeroedital", referencedColumnName = "idato")),
    })
    @JsonIncludeProperties({"id", "entidade.id", "idAto", "idTce"})
    private Ato ato;

    /**
     * Only guiarecolhimento is a real join column, so assigning a Divida writes that column, while
     * entidade and exercicio are only read by formula.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"))
    })
    @JsonIncludeProperties({"id", "entidade", "exercicio", "divida"})
    private Divida divida;

    /**
     * guiarecolhimento is a formula here while divida maps it as a column, so that column has a
     * single writer; this association writes only grupovencimento.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "guiarecolhimento", referencedColumnName = "guiarecolhimento")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "grupovencimento", referencedColumnName = "grupovencimento"))
    })
    @JsonIncludeProperties({"id"})
    private DividaGrupoVencimento grupoVencimento;

    /**
     * Resolved from entidade and exercicio alone, and left out of JSON entirely.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio"))
    })
    private EntidadeTributacao entidadeTributacao;

    /**
     * exerciciocomunicado matches the exercicio of Comunicado, separate from the edital's own
     * exercicio; it and idcomunicado are written from the assigned Comunicado.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "exerciciocomunicado", referencedColumnName = "exercicio")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "idcomunicado", referencedColumnName = "idcomunicado"))
    })
    @JsonIncludeProperties({"id"})
    private Comunicado comunicado;

    /**
     * Owned through each obra's id.melhoriaEdital. Cascade ALL with orphanRemoval saves and
     * deletes obras along with the edital, and deletes on flush any obra removed from this list.
     */
    @OneToMany(mappedBy = "id.melhoriaEdital", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<MelhoriaEditalObra> obras = new ArrayList<>();
    private Long numeroParcelas;
    private LocalDate dataInclusao;
    private String usuario;
    private Boolean valorPorCadastro;
    private Long numeroEditalTce;
}
