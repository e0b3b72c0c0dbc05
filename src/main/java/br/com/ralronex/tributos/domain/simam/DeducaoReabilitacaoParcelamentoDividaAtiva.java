/*
 * Maps table tceDeducaoParcReabilitaDA, the dívida ativa counterpart, holding one deduction amount
 * per composite key, with equals and hashCode resting only on that key and not on valor.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tceDeducaoParcReabilitaDA")
public class DeducaoReabilitacaoParcelamentoDividaAtiva implements EloEntity<DeducaoReabilitacaoParcelamentoDividaAtivaId>,
        TipoDeducaoDividaAtiva {

    @EmbeddedId
    private DeducaoReabilitacaoParcelamentoDividaAtivaId id;

    private BigDecimal valor;
}
