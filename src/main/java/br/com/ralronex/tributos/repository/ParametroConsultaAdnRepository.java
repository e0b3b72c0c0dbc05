/*
 * Gives CRUD access to ParametroConsultaAdn by Long id, with no added queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ParametroConsultaAdn;

public interface ParametroConsultaAdnRepository extends CrudRepository<ParametroConsultaAdn, Long> {

}
