/*
 * Entity for tceArrTipoCreditoPgtoCredito that links a collection record, a credit payment revenue
 * line and a tax installment debit. It stores the amount attributed to that link. Unlike the
 * refund entity, it has its own generated id instead of a composite key.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoReceita;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "tceArrTipoCreditoPgtoCredito")
public class ArrecadacaoCreditoPagamentoCredito implements EloEntity<Long>, TipoArrecadacaoCredito {

    /**
     * Generated from sequence s05idtcearrtipocpgtocred. equals, hashCode and toString use only
     * this id, so they never touch the lazy associations.
     */
    @Id
    @EloSequence(sequenceName = "s05idtcearrtipocpgtocred")
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcearrtipocredito", referencedColumnName = "idtcearrtipocredito", nullable = false)
    private ArrecadacaoCredito arrecadacaoCredito;

    /**
     * Joins on the payment revenue's id column, not on a table-named column as the other two joins
     * do.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idpagamentocreditorec", referencedColumnName = "id", nullable = false)
    private PagamentoCreditoReceita pagamentoCreditoReceita;

    /**
     * Required and lazy, but unlike the two associations above it is not hidden from JSON or the
     * metamodel.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita", nullable = false)
    private DebitoParcelaTributo parcelaTributo;

    /**
     * Has no default, unlike the parent's valorArrecadacao, so an unset amount stays null.
     */
    private BigDecimal valor;

}
