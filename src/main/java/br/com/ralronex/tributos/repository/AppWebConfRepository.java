/*
 * Read-only repository for AppWebConf entities keyed by Long, declaring no queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.AppWebConf;

public interface AppWebConfRepository extends ReadOnlyRepository<AppWebConf, Long> {

}
