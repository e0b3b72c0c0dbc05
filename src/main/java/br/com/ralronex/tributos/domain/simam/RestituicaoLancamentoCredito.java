/*
 * Entity mapped to table tcerestituicaolanccredito and keyed by the composite
 * RestituicaoLancamentoCreditoTributoId. It stores an amount plus the year and month it was
 * generated. Equality and hash use only the id, so two instances with equal keys compare equal
 * regardless of amount.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tcerestituicaolanccredito")
public class RestituicaoLancamentoCredito implements EloEntity<RestituicaoLancamentoCreditoTributoId>, TipoLancamentoCredito {

    @EmbeddedId
    private RestituicaoLancamentoCreditoTributoId id;

    private BigDecimal valor;

    private Long anoGerado;

    private Long mesGerado;
}
