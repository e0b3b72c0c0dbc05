/*
 * Gives lookup access to CNAB240EmissaoBloqueto records, keyed by Long, through the shared
 * read-only base, adding no queries.
 */
package br.com.ralronex.tributos.repository.cnab240;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.cnab240.CNAB240EmissaoBloqueto;

@SuppressWarnings("unused")
public interface CNAB240EmissaoBloquetoRepository extends ReadOnlyRepository<CNAB240EmissaoBloqueto, Long> {
}
