/*
 * Data access for ComunicadoECarta entities keyed by Long.
 */
package br.com.ralronex.tributos.repository.ecarta;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.ecarta.ComunicadoECarta;

import java.util.List;

public interface ComunicadoECartaRepository extends CrudRepository<ComunicadoECarta, Long> {
	
	/**
	 * Query method resolved from its name. It returns every ComunicadoECarta whose comunicadoId
	 * equals the given key, or an empty list.
	 */
	public List<ComunicadoECarta> findByComunicadoId(ComunicadoId comunicadoId);
}
