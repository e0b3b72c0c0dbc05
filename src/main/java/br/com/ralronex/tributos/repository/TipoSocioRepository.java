/*
 * Repository for TipoSocio whose lookup by the tipoSocio code returns an Optional, empty when
 * absent.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoSocio;

import java.util.Optional;

public interface TipoSocioRepository extends CrudRepository<TipoSocio, Long> {

    Optional<TipoSocio> findByTipoSocio(Long tipoSocio);
}
