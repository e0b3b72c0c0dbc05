/*
 * Links a payment in TRIBPAGAMENTO to the boleto it settles and to its per-debt PagamentoDebito
 * entries, with an optional deduction reason and external barcode. It owns the one-to-one join to
 * Pagamento by holding the join columns, while Pagamento reaches it through mappedBy and cascades
 * to it. The two filter methods split the debt entries by the isBaixavel flag of each entry's
 * installment situation type.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

@Data
@Entity
@Table(name = "TRIBPAGAMENTOBLOQUETO")
public class PagamentoBoleto implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S05PAGAMENTOBLOQUETO", applyOnMerge = true)
    @Column(name = "idpagamentobloqueto")
    private Long id;

    /**
     * Owning side of the Pagamento link: entidade, exercicioPagamento and pagamento here must
     * match the payment's key columns, and lazy loading defers fetching the payment.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioPagamento", referencedColumnName = "exercicioPagamento"),
            @JoinColumn(name = "pagamento", referencedColumnName = "pagamento")
    })
    private Pagamento pagamento;

    /**
     * The boleto is joined through the shared entidade column, read as a formula, plus the two
     * boleto columns.
     */
    @ManyToOne
    @JsonIgnore
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "exercicioBloqueto", referencedColumnName = "exercicioBloqueto")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "bloqueto", referencedColumnName = "bloqueto"))
    })
    private Bloqueto boleto;

    @ManyToOne
    @JoinColumn(name = "motivodesconto", referencedColumnName = "motivodesconto")
    private MotivoDeducao motivoDeducao;

    @Length(max = 100, message = "Tamanho máximo é 100.")
    private String codigoBarrasExterno;

    /**
     * Unidirectional mapping: the foreign key idpagamentobloqueto lives on the debt rows and,
     * because updatable is false, it is set on insert but not rewritten by this mapping
     * afterwards.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JsonIgnore
    @JoinColumn(name = "idpagamentobloqueto", referencedColumnName = "idpagamentobloqueto", updatable = false)
    private List<PagamentoDebito> pagamentosDebito = new ArrayList<>();


    /**
     * Returns a new unmodifiable list on each call. This method and the one below use opposite
     * tests, so together they place every entry in exactly one of the two lists.
     */
    public List<PagamentoDebito> filtrarDebitosEmAberto() {
        return pagamentosDebito.stream().filter(pd -> pd.getSituacaoDebito().getTipoSituacaoParcela().isBaixavel()).toList();
    }

    public List<PagamentoDebito> filtrarDebitosBaixados() {
        return pagamentosDebito.stream().filter(pd -> !pd.getSituacaoDebito().getTipoSituacaoParcela().isBaixavel()).toList();
    }

}
