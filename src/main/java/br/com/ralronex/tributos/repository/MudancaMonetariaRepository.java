/*
 * Plain repository for MudancaMonetaria entities with Long ids and no query methods of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.MudancaMonetaria;

public interface MudancaMonetariaRepository extends CrudRepository<MudancaMonetaria, Long> {

}
