/*
 * Read-only access to ITBI rate rows.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.ParametroItbiAliquota;

import org.springframework.data.jpa.repository.Query;

public interface ParametroItbiAliquotaRepository extends ReadOnlyRepository<ParametroItbiAliquota, Long> {

	/**
	 * Returns the highest id, or 0 through coalesce when the table is empty.
	 */
	@Query(value = "select coalesce(max(id), 0) from ParametroItbiAliquota")
	Long getLastId();
}
