/*
 * Spring Data repository for Alternativa entities; findByCampoId returns the alternatives whose
 * campo has the given id, or an empty list when there are none.
 */
package br.com.ralronex.tributos.repository.camposdinamicos;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CampoAlternativaRepository extends CrudRepository<Alternativa, Long> {

    List<Alternativa> findByCampoId(Long campoId);

}
