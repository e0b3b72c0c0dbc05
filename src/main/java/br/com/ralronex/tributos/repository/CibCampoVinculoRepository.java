/*
 * CRUD repository for CibCampoVinculo that adds a lookup by the CampoCibEnum field it links.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CibCampoVinculo;
import br.com.ralronex.tributos.enums.CampoCibEnum;

import java.util.Optional;

public interface CibCampoVinculoRepository extends CrudRepository<CibCampoVinculo, Long> {

    /**
     * Returns one vinculo per enum value; an empty Optional means that CIB field has no link
     * configured.
     */
    Optional<CibCampoVinculo> findByCampoCib(CampoCibEnum campoCib);

}
