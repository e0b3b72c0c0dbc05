/*
 * Gives lookup access to CNAB240CodigoEspecieTitulo records, keyed by Long, through the shared
 * read-only base, adding no queries.
 */
package br.com.ralronex.tributos.repository.cnab240;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoEspecieTitulo;

@SuppressWarnings("unused")
public interface CNAB240CodigoEspecieTituloRepository extends ReadOnlyRepository<CNAB240CodigoEspecieTitulo, Long> {
}
