/*
 * CRUD repository for Cnae entities that adds a lookup by CNAE code.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Cnae;

import org.springframework.data.repository.query.Param;

public interface CnaeRepository extends CrudRepository<Cnae, Long> {
    /**
     * Code is matched as a string exactly as given; no match yields null.
     */
    Cnae findByCodigo(@Param("codigo") String codigo);
}
