/*
 * JPA entity mapped to table tceAtualizaMoneParcDA that pairs a three-part embedded key with a
 * decimal amount. Lombok generates the accessors and both constructors.
 */
package br.com.ralronex.tributos.domain.simam;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "tceAtualizaMoneParcDA")
@AllArgsConstructor
@NoArgsConstructor
public class AtualizacaoMonetariaCreditoParcelamentoDA implements TipoAtualizacaoMonetariaCreditoDA {

    /**
     * Only this key drives equals and hashCode, so instances with equal keys compare equal
     * whatever their valor holds.
     */
    @EmbeddedId
    @EqualsAndHashCode.Include
    private AtualizacaoMonetariaCreditoParcelamentoDAId atualizacaoMonetariaCreditoParcelamentoDAId;

    private BigDecimal valor;

}
