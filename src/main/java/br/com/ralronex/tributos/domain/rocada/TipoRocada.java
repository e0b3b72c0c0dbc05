/*
 * Maps one row of table tribtiporocada as a JPA entity keyed by the embedded TipoRocadaId. It
 * holds descriptive flags, a unit type, a unit value, a payment term and four lazily loaded links
 * to Divida and Tributo records. Each link reuses this row's entidade and exercicio columns
 * through read-only join formulas and adds one column of its own. As a result, the linked record
 * is always looked up with the same entidade and exercicio as this row's key.
 */
package br.com.ralronex.tributos.domain.rocada;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.rocada.TipoUnidadeMedidaRocadaConverter;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.enums.rocada.TipoUnidadeMedidaRocada;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

/**
 * Equality, hash code and text form use only id, so comparing or logging an instance never touches
 * the lazy associations; two instances whose id is null compare equal.
 */
@Entity
@Table(name = "tribtiporocada")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class TipoRocada implements EloEntity<TipoRocadaId>, Serializable {

    @EmbeddedId
    private TipoRocadaId id;

    private String descricao;

    @Column(name = "tipoDefault")
    private Boolean padrao;

    private Boolean ativo;

    /**
     * Stored through TipoUnidadeMedidaRocadaConverter rather than the default enum mapping, so the
     * column holds whatever form that converter writes.
     */
    @Convert(converter = TipoUnidadeMedidaRocadaConverter.class)
    private TipoUnidadeMedidaRocada tipoUnidade;

    /**
     * Only guiarecolhimentoterrenovazio is a writable join column here; entidade and exercicio are
     * formulas, so setting this association changes only that column and leaves the key columns to
     * the embedded id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas
            ({
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
                    @JoinColumnOrFormula(column = @JoinColumn(name = "guiarecolhimentoterrenovazio", referencedColumnName = "guiarecolhimento"))
            })
    private Divida dividaTerrenoVazio;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas
            ({
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
                    @JoinColumnOrFormula(column = @JoinColumn(name = "receitaterrenovazio", referencedColumnName = "receita"))
            })
    private Tributo tributoTerrenoVazio;

    /**
     * Same pattern as dividaTerrenoVazio, with guiarecolhimentoterrenoconst as the only writable
     * column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas
            ({
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
                    @JoinColumnOrFormula(column = @JoinColumn(name = "guiarecolhimentoterrenoconst", referencedColumnName = "guiarecolhimento"))
            })
    private Divida dividaTerrenoConstruido;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas
            ({
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
                    @JoinColumnOrFormula(column = @JoinColumn(name = "receitaterrenoconst", referencedColumnName = "receita"))
            })
    private Tributo tributoTerrenoConstruido;

    private BigDecimal valorUnitario;

    private Long prazoPagamento;
}
