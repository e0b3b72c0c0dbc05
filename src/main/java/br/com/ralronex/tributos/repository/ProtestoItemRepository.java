/*
 * Repository for protest items, keyed by the composite ProtestoItemId, that also gives the next
 * free sequence number inside one protest and year.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.protesto.ProtestoItem;
import br.com.ralronex.tributos.domain.protesto.ProtestoItemId;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ProtestoItemRepository extends CrudRepository<ProtestoItem, ProtestoItemId> {

    /**
     * Takes the highest sequence plus one, with COALESCE giving 1 when the protest has no items.
     * For example, sequences 1, 2 and 5 yield 6.
     */
    @Query("select COALESCE(max(pi.id.sequencia) + 1,1) from ProtestoItem pi where pi.id.protesto.protesto = :protesto and pi.id.protesto.exercicio = :exercicio")
    Long findNextSequencia(@Param("protesto") Long protesto, @Param("exercicio") Long exercicio);

}
