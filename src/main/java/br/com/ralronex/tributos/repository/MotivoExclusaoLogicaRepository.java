/*
 * Repository for logical-exclusion motives, adding only an exact single-result lookup by
 * description.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.MotivoExclusaoLogica;

public interface MotivoExclusaoLogicaRepository extends CrudRepository<MotivoExclusaoLogica, Long> {

    MotivoExclusaoLogica findByDescricao(String descricao);
}
