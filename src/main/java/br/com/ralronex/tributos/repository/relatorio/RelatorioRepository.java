/*
 * Read-only repository for Relatorio entities keyed by the composite RelatorioPK, offering only
 * the inherited lookup methods.
 */
package br.com.ralronex.tributos.repository.relatorio;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.domain.relatorio.RelatorioPK;

public interface RelatorioRepository extends ReadOnlyRepository<Relatorio, RelatorioPK> {

}
