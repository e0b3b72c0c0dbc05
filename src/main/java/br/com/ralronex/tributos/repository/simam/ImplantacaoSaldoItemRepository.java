/*
 * Spring Data repository for ImplantacaoSaldoItem entities with Long ids, declaring no queries of
 * its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldoItem;

import org.springframework.stereotype.Repository;

@Repository
public interface ImplantacaoSaldoItemRepository extends CrudRepository<ImplantacaoSaldoItem, Long> {
}
