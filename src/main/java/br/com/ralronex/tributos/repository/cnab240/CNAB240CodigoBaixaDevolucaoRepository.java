/*
 * Gives lookup access to CNAB240CodigoBaixaDevolucao records, keyed by Long, through the shared
 * read-only base, adding no queries.
 */
package br.com.ralronex.tributos.repository.cnab240;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoBaixaDevolucao;

@SuppressWarnings("unused")
public interface CNAB240CodigoBaixaDevolucaoRepository extends ReadOnlyRepository<CNAB240CodigoBaixaDevolucao, Long> {
}
