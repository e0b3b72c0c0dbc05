/*
 * Gives lookup access to CNAB240CodigoJuros records, keyed by Long, and adds no queries of its
 * own.
 */
package br.com.ralronex.tributos.repository.cnab240;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;

@SuppressWarnings("unused")
public interface CNAB240CodigoJurosRepository extends ReadOnlyRepository<CNAB240CodigoJuros, Long> {
}
