/*
 * Looks up a PessoaMobiliario by its exact descricao. The result is null when none matches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.PessoaMobiliario;

public interface PessoaMobiliarioRepository extends CrudRepository<PessoaMobiliario, Long> {

  PessoaMobiliario findByDescricao(String descricao);

}
