/*
 * CRUD repository for the values of a CIB field link, extending Spring Data's own CrudRepository
 * instead of the shared base used by its siblings.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.CibCampoVinculoValor;
import br.com.ralronex.tributos.enums.CampoCibEnum;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

public interface CibCampoVinculoValorRepository extends CrudRepository<CibCampoVinculoValor, Long> {

    /**
     * Lists every value belonging to one vinculo, via the vinculo.id path.
     */
    List<CibCampoVinculoValor> findByVinculoId(Long vinculoId);

    /**
     * Navigates vinculo.campoCib and alternativa.id, so it finds the value by enum field and
     * alternative without the vinculo id being known.
     */
    Optional<CibCampoVinculoValor> findByVinculoCampoCibAndAlternativaId(CampoCibEnum campoCib, Long id);

}
