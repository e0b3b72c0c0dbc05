/*
 * JPA entity on table tcedebitoinsccreditoda that stores a value and the year and month it was
 * generated, identified by a two-part embedded key. Its toString prints only the id.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.ToString;

import org.springframework.data.domain.Persistable;

@Data
@ToString(of = "id")
@Entity
@Table(name = "tcedebitoinsccreditoda")
public class DebitoInscricaoDividaAtiva implements EloEntity<DebitoInscricaoDividaAtivaId>,
        Persistable<DebitoInscricaoDividaAtivaId>, TipoLancamentoCredito {

    @EmbeddedId
    private DebitoInscricaoDividaAtivaId id;
    private BigDecimal valor;
    private Long anoGerado;
    private Long mesGerado;

    /**
     * Always returning true makes Spring Data's save call persist rather than merge, so every save
     * is handled as an insert.
     */
    @Override
    public boolean isNew() {
        return true;
    }
}
