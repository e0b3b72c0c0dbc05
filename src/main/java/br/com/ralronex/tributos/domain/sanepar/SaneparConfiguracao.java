/*
 * Maps one settlement configuration per entity and year, kept unique by the table constraint, that
 * holds two parallel sets of references: columns prefixed a_ for the ARRECADACAO side and columns
 * prefixed m_ for the fine side. Each side has a debt, a revenue and a payment form. getDivida and
 * getTributo take a TipoBaixaSanepar and return the debt or revenue of the matching side.
 */
package br.com.ralronex.tributos.domain.sanepar;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.enums.sanepar.TipoBaixaSanepar;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

/**
 * The four lazy associations are left out of toString, so printing an instance does not touch
 * their proxies. Equality and hash use id alone, so two unsaved instances whose ids are both null
 * compare equal.
 */
@Entity
@Table(name = "tribbaixamanualsaneparconfig", uniqueConstraints = @UniqueConstraint(columnNames = {"entidade", "exercicio"}))
@Getter
@Setter
@ToString(exclude = {"dividaArrecadacao", "tributoArrecadacao", "dividaMulta", "tributoMulta"})
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class SaneparConfiguracao implements EloEntity<Long> {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "s05BaixaManualSaneparConfig")
    private Long id;

    // Together with exercicio, this value is read by the join formulas of all four debt and
    // revenue links. Changing either one therefore changes which debts and revenues those links
    // resolve to.
    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @ManyToOne
    @JoinColumn(name = "convenio")
    private Convenio convenio;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            // Entity and year are read from this row's own columns, so only the guide number is
            // stored here. The linked debt therefore always belongs to the same entity and year.
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "a_guiarecolhimento", referencedColumnName = "guiarecolhimento"))
    })
    private Divida dividaArrecadacao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            // Same composite join for the revenue: only the receita code is stored, while entity
            // and year are shared with this row.
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "a_receita", referencedColumnName = "receita"))
    })
    private Tributo tributoArrecadacao;

    // Unlike the debt and revenue links, the payment form joins on this single stored column and
    // is not scoped by the row's entity or year.
    @ManyToOne
    @JoinColumn(name = "a_formapag", referencedColumnName = "formaPagamento")
    private FormaPagamento formaPagamentoArrecadacao;

    // The fine side repeats the collection side's composite join with its own m_ columns, so it
    // also stays within this row's entity and year.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "m_guiarecolhimento", referencedColumnName = "guiarecolhimento"))
    })
    private Divida dividaMulta;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "m_receita", referencedColumnName = "receita"))
    })
    private Tributo tributoMulta;

    @ManyToOne
    @JoinColumn(name = "m_formapag", referencedColumnName = "formaPagamento")
    private FormaPagamento formaPagamentoMulta;

    // Any type other than ARRECADACAO selects the fine-side debt. A null type throws
    // NullPointerException because equals is called on it.
    public Divida getDivida(TipoBaixaSanepar tipoBaixaSanepar) {
        if (tipoBaixaSanepar.equals(TipoBaixaSanepar.ARRECADACAO)) {
            return getDividaArrecadacao();
        }
        // The value returned is the lazy association itself, so its data is loaded only when it is
        // first accessed.
        return getDividaMulta();
    }

    // Mirrors getDivida: ARRECADACAO picks the collection revenue and every other type picks the
    // fine revenue.
    public Tributo getTributo(TipoBaixaSanepar tipoBaixaSanepar) {
        if (tipoBaixaSanepar.equals(TipoBaixaSanepar.ARRECADACAO)) {
            // Like the debt, this revenue is loaded lazily and shares this row's entity and year.
            return getTributoArrecadacao();
        }
        return getTributoMulta();
    }
}
