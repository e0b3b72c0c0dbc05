/*
 * Exposes Processo entities keyed by the composite ProcessoId through ReadOnlyRepository, not
 * CrudRepository, and carries no @Repository annotation.
 */
package br.com.ralronex.tributos.repository.protocolo;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.protocolo.Processo;
import br.com.ralronex.tributos.domain.protocolo.ProcessoId;

public interface ProcessoRepository extends ReadOnlyRepository<Processo, ProcessoId> {
}
