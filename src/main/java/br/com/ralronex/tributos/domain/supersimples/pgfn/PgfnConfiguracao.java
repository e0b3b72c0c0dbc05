/*
 * Holds per-entity, per-year settings in tribpgfnconfiguracao, linking the ISS side and the ICMS
 * side each to a Divida, a Tributo and a FormaPagamento. The Divida and Tributo links are
 * composite joins whose entidade and exercicio parts are taken from this row's own columns, so
 * each side resolves within the same entity and year; only the third key part has its own column.
 * The unique constraint allows a single row per entidade and exercicio pair.
 */
package br.com.ralronex.tributos.domain.supersimples.pgfn;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Tributo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Getter
@Setter
@ToString(exclude = {"dividaIss", "tributoIss", "dividaIcms", "tributoIcms"})
@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@Entity
@Table(name = "tribpgfnconfiguracao", uniqueConstraints = @UniqueConstraint(columnNames = {"entidade", "exercicio"}))
public class PgfnConfiguracao implements EloEntity<Long> {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "s05idpgfnconfiguracao")
    @Column(name = "idpgfnconfiguracao")
    private Long id;

    // Together with exercicio it forms the unique key and feeds the formulas of all four composite
    // joins, so changing it changes which Divida and Tributo rows resolve.
    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;


    // Lazy: first access loads the Divida whose entidade and exercicio match this row and whose
    // guiarecolhimento equals iss_guiarecolhimento, which needs an open persistence session.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "iss_guiarecolhimento", referencedColumnName = "guiarecolhimento"))
    })
    private Divida dividaIss;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "iss_receita", referencedColumnName = "receita"))
    })
    private Tributo tributoIss;

    // Default eager fetch, joined on FormaPagamento's formaPagamento column rather than on its id.
    @ManyToOne
    @JoinColumn(name = "iss_formapagamento", referencedColumnName = "formaPagamento")
    private FormaPagamento formaPagamentoIss;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "icms_guiarecolhimento", referencedColumnName = "guiarecolhimento"))
    })
    private Divida dividaIcms;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "icms_receita", referencedColumnName = "receita"))
    })
    private Tributo tributoIcms;

    @ManyToOne
    @JoinColumn(name = "icms_formapagamento", referencedColumnName = "formaPagamento")
    private FormaPagamento formaPagamentoIcms;

}
