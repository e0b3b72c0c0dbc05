/*
 * Read-only repository interface for IssRegimeEspecialTributacaoXsd records keyed by Long, with no
 * queries beyond those of its base.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.mobiliario.IssRegimeEspecialTributacaoXsd;

public interface IssRegimeEspecialTributacaoXsdRepository extends ReadOnlyRepository<IssRegimeEspecialTributacaoXsd, Long> {
}
