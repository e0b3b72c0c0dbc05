/*
 * JPA entity for one row of table tribparamparcvalorminimo, tied to a parent ParamParcelamento and
 * holding a start and end installment number with two minimum amounts. Lombok @Data generates the
 * accessors, equals, hashCode and toString over every field.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tribparamparcvalorminimo")
public class ParamParcelamentoValorMinimo implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "s05idparamparcvalorminimo", applyOnMerge = true)
    private Long id;

    /**
     * Lazy link to the parent through column idparametroparcelamento. The two annotations above
     * keep it out of JSON output and out of the metamodel.
     */
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idparametroparcelamento")
    private ParamParcelamento paramParcelamento;

    private Long numeroParcelaInicial;

    private Long numeroParcelaFinal;

    /**
     * Both minimums start at zero rather than null, so an instance whose amounts are never set
     * still holds zero.
     */
    private BigDecimal valorMinimoParcela = BigDecimal.ZERO;

    private BigDecimal valorMinimoParcelamento = BigDecimal.ZERO;

}
