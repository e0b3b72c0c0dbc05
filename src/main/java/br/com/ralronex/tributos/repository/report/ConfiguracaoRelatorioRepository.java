/*
 * Repository for ConfiguracaoRelatorio records keyed by Long, with one extra lookup by report
 * type.
 */
package br.com.ralronex.tributos.repository.report;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.report.ConfiguracaoRelatorio;
import br.com.ralronex.tributos.enums.report.TipoRelatorioInterno;

import java.util.Optional;

public interface ConfiguracaoRelatorioRepository extends CrudRepository<ConfiguracaoRelatorio, Long> {

    /**
     * Empty Optional when no configuration has this type.
     */
    Optional<ConfiguracaoRelatorio> findByTipoRelatorio(TipoRelatorioInterno tipoRelatorio);
}
