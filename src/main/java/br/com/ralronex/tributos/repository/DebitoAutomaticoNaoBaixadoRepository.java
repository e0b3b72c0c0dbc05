/*
 * Read-only access to DebitoAutomaticoNaoBaixado rows with Long ids, through ReadOnlyRepository,
 * with no extra queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.DebitoAutomaticoNaoBaixado;

public interface DebitoAutomaticoNaoBaixadoRepository extends ReadOnlyRepository<DebitoAutomaticoNaoBaixado, Long> {
}
