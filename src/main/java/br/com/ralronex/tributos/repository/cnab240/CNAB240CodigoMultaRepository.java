/*
 * Gives lookup access to CNAB240CodigoMulta records, keyed by Long, and adds no queries of its
 * own.
 */
package br.com.ralronex.tributos.repository.cnab240;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoMulta;

@SuppressWarnings("unused")
public interface CNAB240CodigoMultaRepository extends ReadOnlyRepository<CNAB240CodigoMulta, Long> {
}
