/*
 * Exposes only the inherited CRUD operations for DivisaoUnificacaoLote entities with Long ids.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.DivisaoUnificacaoLote;

import org.springframework.stereotype.Repository;

@Repository
public interface DivisaoUnificacaoLoteRepository extends CrudRepository<DivisaoUnificacaoLote, Long> {

}
