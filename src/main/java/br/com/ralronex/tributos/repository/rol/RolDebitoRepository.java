/*
 * Repository for RolDebito rows keyed by RolDebitoId, built on ReadOnlyRepository instead of
 * CrudRepository and adding no queries.
 */
package br.com.ralronex.tributos.repository.rol;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.rol.RolDebito;
import br.com.ralronex.tributos.domain.rol.RolDebitoId;

import org.springframework.stereotype.Repository;

@Repository
public interface RolDebitoRepository extends ReadOnlyRepository<RolDebito, RolDebitoId> {
}
