/*
 * CRUD repository for EnvioLotePeticao keyed by Long, plus a derived lookup by lote de petição id
 * that returns an Optional.
 */
package br.com.ralronex.tributos.repository.documento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EnvioLotePeticao;

import java.util.Optional;

public interface EnvioLotePeticaoRepository extends CrudRepository<EnvioLotePeticao, Long> {

	Optional<EnvioLotePeticao> findByLotePeticaoId(Long lotePeticaoId);
}
