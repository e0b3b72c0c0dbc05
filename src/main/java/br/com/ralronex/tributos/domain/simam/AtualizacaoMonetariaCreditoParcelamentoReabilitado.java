/*
 * JPA entity for SIM-AM table tceatualizamoneparcreab, an embedded key plus an amount. Equality
 * and toString are built from the key alone. There is no all-arguments constructor, so fields are
 * set through setters.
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

/**
 * SIM-AM (TCE) detail row: the amount of one parcel revenue under the key AtualizacaoMonetariaCreditoParcelamentoReabilitadoId.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tceatualizamoneparcreab")
public class AtualizacaoMonetariaCreditoParcelamentoReabilitado implements EloEntity<AtualizacaoMonetariaCreditoParcelamentoReabilitadoId>, TipoAtualizacaoCredito {

    /**
     * Only this key takes part in equals, hashCode and toString.
     */
    @EmbeddedId
    private AtualizacaoMonetariaCreditoParcelamentoReabilitadoId id;

    /**
     * Does not affect equality, so it can be updated freely on a row held in a set.
     */
    private BigDecimal valor;
}
