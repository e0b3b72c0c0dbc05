/*
 * Gives lookup access to CNAB240Aceite records, keyed by String, and adds no queries of its own.
 */
package br.com.ralronex.tributos.repository.cnab240;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.cnab240.CNAB240Aceite;

@SuppressWarnings("unused")
public interface CNAB240AceiteRepository extends ReadOnlyRepository<CNAB240Aceite, String> {
}
