/*
 * Builds a collections summary grouped by registration data. consultaByFiltro validates dates and
 * returns one page of rows with totals, and consultaTributosByCadastro lists tax values for one
 * registration. imprimirResumoArrecadacaoPorDadosCadastrais dispatches on the report type to
 * gerarPdf or gerarCsv. Both generators follow the same sequence: fetch rows for the file, look up
 * a stored template by type, build a datasource with a "main" dataset, the debit-statement
 * parameters and USUARIO, then export through Jasper. The only shared state is the injected final
 * collaborators, so nothing is kept between calls.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.dto.ArrecadacaoPorDadosCadastraisFiltros;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorDadosCadastraisResumoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorDadosCadastraisRowDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoValoresDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.report.loader.ExtratoDebitoParamLoader;
import br.com.ralronex.tributos.repository.integracaocontabil.ArrecadacaoPorDadosCadastraisRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ArquivoJasperService;
import br.com.ralronex.tributos.util.JasperUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Queries collections grouped by registration data and exports them as PDF or CSV reports.
 */
@Slf4j
@Service
@AllArgsConstructor
public class ArrecadacaoPorDadosCadastraisService {

    private final ArrecadacaoPorDadosCadastraisRepository repository;
    /**
     * These are the only accepted reportType values, matched case-sensitively by the switch in
     * imprimirResumoArrecadacaoPorDadosCadastrais.
     */
    private final String PDF = "PDF";
    /**
     * Because both fields are final Strings initialized with literals, they are constant
     * variables, which is what lets them appear as case labels in the switch.
     */
    private final String CSV = "CSV";

    /**
     * buscarArquivoJasperPorTipo may yield null, and both generators branch on that result to
     * choose between the stored template and the bundled resolver.
     */
    private final ArquivoJasperService arquivoJasperService;
    private final ExtratoDebitoParamLoader extratoDebitoParamLoader;
    private final ReportFileResolverFactory reportFileResolverFactory;
    private final ObjectMapper objectMapper;

    public ArrecadacaoPorDadosCadastraisResumoDTO consultaByFiltro(ArrecadacaoPorDadosCadastraisFiltros filtros, Pageable pageable) {
        // Dates are validated before any query runs.
        filtros.validaDatas();

        // Only this query receives the pageable, so the rows in the summary are limited to the
        // requested page.
        var dadosPaginados = repository.findArrecadacaoPorDadosCadastrais(filtros, pageable);
        // Totals receive no pageable, so they are computed over everything the filter matches, not
        // just the page returned.
        var totais = repository.findTotaisArrecadacaoPorDadosCadastrais(filtros);

        // The summary pairs the page with the totals, so totals can exceed the sum of the visible
        // rows when more than one page exists.
        return new ArrecadacaoPorDadosCadastraisResumoDTO(dadosPaginados, totais);
    }

    public List<ArrecadacaoPorTributoValoresDTO> consultaTributosByCadastro(Long tipocadastro, Long cadastrogeral, ArrecadacaoPorDadosCadastraisFiltros filtros) {
        // Unlike consultaByFiltro, this path does not call validaDatas, so the filter goes to the
        // repository as received.
        return repository.findTributosByCadastro(tipocadastro, cadastrogeral, filtros);
    }

    public byte[] imprimirResumoArrecadacaoPorDadosCadastrais(ArrecadacaoPorDadosCadastraisFiltros filtros, Pageable pageable, String reportType) throws IOException {
        // A null reportType throws NullPointerException in the switch; any other unknown value
        // gives NOT_IMPLEMENTED.
        return switch (reportType) {
            // For example, "PDF" routes here, while "pdf" falls to the default branch because
            // matching is exact.
            case PDF -> gerarPdf(filtros, pageable);
            case CSV -> gerarCsv(filtros, pageable);
            default -> throw new RestException(HttpStatus.NOT_IMPLEMENTED, "Não implementado tipo de impressão " + reportType);
        };
    }

    public byte[] gerarPdf(ArrecadacaoPorDadosCadastraisFiltros filtros, Pageable pageable) throws IOException {
        // The pageable is forwarded unchanged to the file query, and the repository decides how it
        // limits the exported rows.
        var dadosParaImprimir = repository.findArrecadacaoPorDadosCadastraisArquivo(filtros, pageable);
        var arquivoJasper = this.arquivoJasperService.buscarArquivoJasperPorTipo(TipoArquivoJasper.ARRECADACAO_POR_DADOS_CADASTRAIS_PDF);

        // The path derived from the stored template is the file removed after a successful export.
        String filePath = JasperUtils.geraCaminhoArquivoJasper(arquivoJasper, "arrecadacao-por-dados-cadastrais-pdf.jrxml");

        // The rows are wrapped as records of the row DTO class and registered below under the
        // dataset name "main".
        var mainDatasetLoader = DatasetLoaders.fromRecords(dadosParaImprimir, ArrecadacaoPorDadosCadastraisRowDTO.class);

        // Parameters come from extratoDebitoParamLoader plus USUARIO, which is taken from the
        // current user through SecurityUtils at the time of the call.
        var datasource = ReportDatasource.builder()
                .add("main", mainDatasetLoader)
                .params(extratoDebitoParamLoader)
                .param(Param.of("USUARIO", SecurityUtils.getUserAise()))
                .build();

        // A stored template takes precedence; without one, the injected resolver factory supplies
        // the file.
        if (Objects.nonNull(arquivoJasper)) {
            try {
                // This branch builds a new resolver factory with an empty base rather than using
                // the injected one, and refers to the template by its file name.
                return EloReportFactory.jasper()
                        .reportFile(new ReportFileResolverFactory("").fromFile("arrecadacao-por-dados-cadastrais-pdf.jrxml"))
                        .setReportDatasource(datasource)
                        .setObjectMapper(objectMapper)
                        .build()
                        .exportToPdf();
            } finally {
                // Deletion happens after export, also when it fails, and deleteIfExists does not
                // fail if the file is already gone.
                Files.deleteIfExists(Paths.get(filePath));
            }
        } else {
            // Without a stored template, no file path is cleaned up because only the
            // stored-template branch deletes filePath.
            return EloReportFactory.jasper()
                    .reportFile(reportFileResolverFactory.fromFile("arrecadacao-por-dados-cadastrais-pdf.jrxml"))
                    .setReportDatasource(datasource)
                    .setObjectMapper(objectMapper)
                    .build()
                    .exportToPdf();
        }
    }

    /**
     * Same flow as gerarPdf with the CSV template, plus the FILTRO parameter.
     */
    public byte[] gerarCsv(ArrecadacaoPorDadosCadastraisFiltros filtros, Pageable pageable) throws IOException {
        // The CSV variant queries the same rows as the PDF but looks up the template registered
        // for the CSV type.
        var dadosParaImprimir = repository.findArrecadacaoPorDadosCadastraisArquivo(filtros, pageable);
        var arquivoJasper = this.arquivoJasperService.buscarArquivoJasperPorTipo(TipoArquivoJasper.ARRECADACAO_POR_DADOS_CADASTRAIS_CSV);

        String filePath = JasperUtils.geraCaminhoArquivoJasper(arquivoJasper, "arrecadacao-por-dados-cadastrais-csv.jrxml");

        var mainDatasetLoader = DatasetLoaders.fromRecords(dadosParaImprimir, ArrecadacaoPorDadosCadastraisRowDTO.class);

        // FILTRO is added only for CSV and carries the filter's where clauses with their values as
        // returned by getWhereClausesWithValues.
        var datasource = ReportDatasource.builder()
                .add("main", mainDatasetLoader)
                .params(extratoDebitoParamLoader)
                .param(Param.of("USUARIO", SecurityUtils.getUserAise()))
                .param(Param.of("FILTRO", filtros.getWhereClausesWithValues()))
                .build();

        if (Objects.nonNull(arquivoJasper)) {
            try {
                return EloReportFactory.jasper()
                        .reportFile(new ReportFileResolverFactory("").fromFile("arrecadacao-por-dados-cadastrais-csv.jrxml"))
                        .setReportDatasource(datasource)
                        .setObjectMapper(objectMapper)
                        .build()
                        .exportToCsv();
            } finally {
                // As in gerarPdf, the file at filePath is removed in finally, so it is deleted
                // whether the CSV export succeeds or throws.
                Files.deleteIfExists(Paths.get(filePath));
            }
        } else {
            // Here the injected reportFileResolverFactory resolves the CSV template, and the
            // result is the raw CSV bytes from exportToCsv.
            return EloReportFactory.jasper()
                    .reportFile(reportFileResolverFactory.fromFile("arrecadacao-por-dados-cadastrais-csv.jrxml"))
                    .setReportDatasource(datasource)
                    .setObjectMapper(objectMapper)
                    .build()
                    .exportToCsv();
        }
    }
}
