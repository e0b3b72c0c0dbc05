/*
 * Read-only repository for IbgeProtestoAbrangente records, looked up by comarca IBGE code.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.protesto.IbgeProtestoAbrangente;

public interface IbgeProtestoAbrangenteRepository extends ReadOnlyRepository<IbgeProtestoAbrangente, Long> {

	/**
	 * Returns null when no row matches, and fails when more than one row does.
	 */
	IbgeProtestoAbrangente findByCodIbgeComarcaAbrangente(Long codIbgeComarcaAbrangente);

}
