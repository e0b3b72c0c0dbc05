/*
 * Repository for RamoAtividade entities keyed by Long, whose lookup by exact description returns
 * null when nothing matches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.RamoAtividade;

public interface RamoAtividadeRepository extends CrudRepository<RamoAtividade, Long> {

    RamoAtividade findByDescricao(String descricao);
}
