/*
 * Repository for Penalidade, keyed by the composite PenalidadeId, with a duplicate check per
 * divida and tributo and a DTO projection of the penalties tied to an infraction type.
 */
package br.com.ralronex.tributos.repository.autoinfracao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.autoinfracao.Penalidade;
import br.com.ralronex.tributos.domain.autoinfracao.PenalidadeId;
import br.com.ralronex.tributos.dto.autoinfracao.AutoInfracaoPenalidadeDTO;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface PenalidadeRepository extends CrudRepository<Penalidade, PenalidadeId> {
    /**
     * True when another penalty already has this divida and tributo. A null penalidade counts all
     * such rows; otherwise rows whose p.id.penalidade equals it are excluded.
     */
    @Query("Select case when count(p) > 0 then true else false end "
            + "from Penalidade p "
            + " where (:penalidade is null or p.id.penalidade != :penalidade)"
            + " and p.divida = :divida"
            + " and p.tributo = :tributo")
    boolean existsComConflito(Long penalidade, Divida divida, Tributo tributo);

    /**
     * Joins TipoAutoInfracao on a shared divida, returning each penalty of that type's divida as a
     * DTO. An unknown type id gives an empty list.
     */
    @Query("select new br.com.ralronex.tributos.dto.autoinfracao.AutoInfracaoPenalidadeDTO(p)"
            + " from Penalidade p "
            + "  inner join TipoAutoInfracao tipo on tipo.divida = p.divida where tipo.id = :idTipoAutoInfracao")
    List<AutoInfracaoPenalidadeDTO> getPenalidadesVinculadasTipoInfracao(Long idTipoAutoInfracao);
}
