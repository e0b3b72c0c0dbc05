/*
 * Produces a report as bytes. The request's internal report type is resolved to a report UUID
 * through ConfiguracaoRelatorioService, the report definition is fetched through
 * ReportFeignClient, combined with the request parameters by ReportUtils, and run through
 * ReportExecutorFeignClient. Both Feign clients are optional beans; when one is absent the call
 * fails with EloValidationException instead of at startup.
 */
package br.com.ralronex.tributos.service.report;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.oxy.reportexecutor.dto.ReportExecutorDTO;
import br.com.ralronex.oxy.repository.dto.ReportDTO;
import br.com.ralronex.reportexecutor.client.ReportExecutorFeignClient;
import br.com.ralronex.repository.client.ReportFeignClient;
import br.com.ralronex.tributos.domain.report.ConfiguracaoRelatorio;
import br.com.ralronex.tributos.dto.report.ReportParamsDTO;
import br.com.ralronex.tributos.enums.report.TipoRelatorioInterno;
import br.com.ralronex.tributos.util.report.ReportUtils;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ReportService {
    private final ConfiguracaoRelatorioService configuracaoRelatorioService;

    /**
     * Wrapped in Optional so the service can still be created when the client bean is not
     * registered, which the error messages tie to on-premise mode.
     */
    private final Optional<ReportFeignClient> reportFeignClient;

    private final Optional<ReportExecutorFeignClient> reportExecutorFeignClient;


    /**
     * Copies each map key into the name of its value, for both the parameter and filter maps, so
     * every entry carries its own name; for example, a param stored under "exercicio" gets
     * setName("exercicio"). Null values are skipped.
     */
    private void preencherParams(ReportParamsDTO params) {
        if (!params.getParamsValues().isEmpty()) {
            params.getParamsValues()
                    .forEach((name, param) -> Optional.ofNullable(param).ifPresent(filtro -> filtro.setName(name)));
        }

        if (!params.getFiltrosValues().isEmpty()) {
            params.getFiltrosValues()
                    .forEach((name, filtroDTO) -> Optional.ofNullable(filtroDTO)
                            .ifPresent(filtro -> filtro.setName(name)));
        }
    }

    /**
     * Order matters: names are filled before params reach ReportUtils, and a missing configuration
     * raises EloValidationException before any remote call is made.
     */
    public byte[] execute(ReportParamsDTO params) {
        preencherParams(params);
        TipoRelatorioInterno tipoRelatorio = params.getTipoRelatorio();
        UUID uuid = configuracaoRelatorioService.findByTipoRelatorio(tipoRelatorio)
                .map(ConfiguracaoRelatorio::getRelatorio)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não existe configuração para o tipo de relatório %s", tipoRelatorio)
                ));

        ReportDTO report = getReportFeignClient().findOne(uuid);
        ReportExecutorDTO reportExecutor = ReportUtils.createReportExecutor(report, params);

        return getReportExecutorFeignClient().execute(reportExecutor);
    }

    private ReportFeignClient getReportFeignClient() {
        return reportFeignClient
                .orElseThrow(() -> new EloValidationException(
                        "O feign do reportFeignClient não está disponivel no modo onpremise"));
    }

    private ReportExecutorFeignClient getReportExecutorFeignClient() {
        return reportExecutorFeignClient
                .orElseThrow(() -> new EloValidationException(
                        "O feign do reportExecutorFeignClient não está disponivel no modo onpremise"));
    }
}
