/*
 * Spring Data repository for BoletimRural, adding a derived query that lists every bulletin linked
 * to one rural registration id.
 */
package br.com.ralronex.tributos.repository.rural;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.rural.BoletimRural;

import java.util.List;

public interface BoletimRuralRepository extends CrudRepository<BoletimRural, Long> {
    List<BoletimRural> findByIdCadastroRural(Long cadastroRural);
}
