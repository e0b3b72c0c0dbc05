/*
 * Read-only repository for TipoAto with Long ids, exposing only what ReadOnlyRepository declares.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.TipoAto;

public interface TipoAtoRepository extends ReadOnlyRepository<TipoAto, Long> {
}
