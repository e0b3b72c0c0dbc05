/*
 * Entity for tceArrTipoCreditoDevolucao that holds the amount of a credit refund attributed to a
 * collection record, keyed by a four-part embedded id.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "tceArrTipoCreditoDevolucao")
public class ArrecadacaoCreditoDevolucao implements EloEntity<ArrecadacaoCreditoDevolucaoId>, TipoArrecadacaoCredito {

    /**
     * Equality, hash code and toString use only this key.
     */
    @EmbeddedId
    private ArrecadacaoCreditoDevolucaoId id;
    private BigDecimal valor;
}
