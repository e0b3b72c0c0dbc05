/*
 * CRUD service for ConfiguracaoRelatorio that adds a lookup by internal report type; ReportService
 * uses that lookup to find which stored report a TipoRelatorioInterno points to.
 */
package br.com.ralronex.tributos.service.report;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.report.ConfiguracaoRelatorio;
import br.com.ralronex.tributos.enums.report.TipoRelatorioInterno;
import br.com.ralronex.tributos.repository.report.ConfiguracaoRelatorioRepository;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ConfiguracaoRelatorioService extends CrudService<ConfiguracaoRelatorio, Long> {

    public final ConfiguracaoRelatorioRepository configuracaoRelatorioRepository;

    /**
     * Returns an empty Optional when no configuration exists for the type, leaving the error to
     * the caller.
     */
    public Optional<ConfiguracaoRelatorio> findByTipoRelatorio(TipoRelatorioInterno tipoRelatorio) {
        return configuracaoRelatorioRepository.findByTipoRelatorio(tipoRelatorio);
    }

}
