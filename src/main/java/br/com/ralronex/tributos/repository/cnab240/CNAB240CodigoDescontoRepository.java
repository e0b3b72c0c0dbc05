/*
 * Gives lookup access to CNAB240CodigoDesconto records, keyed by Long, through the shared
 * read-only base, adding no queries.
 */
package br.com.ralronex.tributos.repository.cnab240;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoDesconto;

@SuppressWarnings("unused")
public interface CNAB240CodigoDescontoRepository extends ReadOnlyRepository<CNAB240CodigoDesconto, Long> {
}
