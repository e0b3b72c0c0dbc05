/*
 * Loads a debito tax row by its single idDebitoReceita column instead of the composite
 * DebitoTributoId.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;

import java.util.Optional;

public interface DebitoTributoRepository extends CrudRepository<DebitoTributo, DebitoTributoId> {

    Optional<DebitoTributo> findByIdDebitoReceita(Long idDebitoReceita);
}
