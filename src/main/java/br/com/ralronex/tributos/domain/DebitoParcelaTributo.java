/*
 * Persists one revenue line (receita) of a debt installment with its principal, interest, fine,
 * correction, discount, original and update amounts. The link to the parent installment is made
 * through a seven-column composite join, and the matching scalar key fields only mirror those
 * columns. The tributoEntity lookup is resolved read-only from entidade, exercicio and receita.
 * copy() clones a line under a new register, subdivision and installment, and the getters supply
 * the null-to-zero defaulting that both totals and copies rely on.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.ObjectUtils;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.springframework.beans.BeanUtils;

@Entity
@Table(name = "TRIBDEBITOPARCELARECEITA" )
@Data
@EqualsAndHashCode(of = "id", callSuper = false)
@ToString(of = "id")

public class DebitoParcelaTributo implements EloEntity<Long>, Serializable {

    /**
     * The key comes from the named database sequence, so new instances, including those built by
     * copy(), leave it null until persisted.
     */
    @Id
    @EloSequence(sequenceName = "s05debitoparcelareceitaid")
    @Column(unique = true, name = "iddebitoparcelareceita")
    private Long id;

    /**
     * This association owns the seven key columns on insert and update. The scalar fields below
     * are read-only mirrors of them, so the persisted key always follows the DebitoParcela that is
     * set here.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida"),
            @JoinColumn(name = "parcela", referencedColumnName = "parcela")
    })
    private DebitoParcela debitoParcela;

    /**
     * Non-insertable and non-updatable: setting this or the following key mirrors changes only the
     * in-memory value, never the stored column.
     */
    @Column(updatable = false, insertable = false)
    private Long entidade;

    @Column(updatable = false, insertable = false)
    private Long exercicio;

    @Column(updatable = false, insertable = false)
    private Long tipoCadastro;

    @Column(updatable = false, insertable = false)
    private Long cadastroGeral;

    @Column(name = "guiarecolhimento", updatable = false, insertable = false)
    private Long divida;

    @Column(updatable = false, insertable = false)
    private Long subDivida;

    @Column(updatable = false, insertable = false)
    private Long parcela;

    /**
     * Stored in the receita column, which is writable, and also feeds the formula join of
     * tributoEntity.
     */
    @Column(name = "receita")
    private String tributo;

    /**
     * Joined through formulas over entidade, exercicio and receita, so this reference is read-only
     * and always reflects whatever the stored columns point to.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas(value = {
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "receita", referencedColumnName = "receita"))
    })
    private Tributo tributoEntity;

    private Long tipoCalculoDebito = 0L;

    private Long calculo = 0L;

    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private BigDecimal valorOriginal = BigDecimal.ZERO;

    private BigDecimal valorAtualizacao = BigDecimal.ZERO;

    /**
     * Navigates debitoParcela and then its debito, so both lazy associations may be loaded here.
     */
    public Long getIdDebito() {
        return debitoParcela.getDebito().getId();
    }

    /**
     * This and the next getters return zero for a null amount, so BeanUtils copies and
     * getValorTotal see zero instead of null.
     */
    public BigDecimal getValorJuros() {
        return ObjectUtils.defaultIfNull(valorJuros, BigDecimal.ZERO);
    }

    public BigDecimal getValorMulta() {
        return ObjectUtils.defaultIfNull(valorMulta, BigDecimal.ZERO);
    }

    public BigDecimal getValorCorrecao() {
        return ObjectUtils.defaultIfNull(valorCorrecao, BigDecimal.ZERO);
    }

    public BigDecimal getValorDesconto() {
        return ObjectUtils.defaultIfNull(valorDesconto, BigDecimal.ZERO);
    }

    public BigDecimal getValorAtualizacao() {
        return ObjectUtils.defaultIfNull(valorAtualizacao, BigDecimal.ZERO);
    }

    /**
     * Computed as valor plus interest, fine and correction, minus discount; for example 100 + 5 +
     * 2 + 1 − 3 gives 105.
     */
    public BigDecimal getValorTotal(){
        return this.valor.add(this.getValorJuros()).add(this.getValorMulta()).
                add(this.getValorCorrecao()).subtract(this.getValorDesconto());
    }

    /**
     * The result has a null id, so saving it inserts a new row rather than updating this one.
     */
    public DebitoParcelaTributo copy(CadastroGeral newCadastro, Long newSubDivida, DebitoParcela newDebitoParcela) {
        DebitoParcelaTributo debitoParcelaTributo = new DebitoParcelaTributo();

        // Copies through getters and setters, so the amounts, tributo, tributoEntity and the
        // remaining key mirrors are carried over, with the defaulted amount getters yielding zero
        // for nulls.
        BeanUtils.copyProperties(this,
                debitoParcelaTributo,
                "id",
                "tipoCadastro",
                "cadastroGeral",
                "subDivida",
                "debitoParcela");

        // These setters only align the in-memory mirrors; the stored key columns come from
        // newDebitoParcela.
        debitoParcelaTributo.setTipoCadastro(newCadastro.getTipoCadastro().getValue());
        debitoParcelaTributo.setCadastroGeral(newCadastro.getCadastroGeral());
        debitoParcelaTributo.setSubDivida(newSubDivida);
        debitoParcelaTributo.setDebitoParcela(newDebitoParcela);

        return debitoParcelaTributo;
    }
}
