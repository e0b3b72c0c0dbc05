/*
 * Backs débito consultations run as batch jobs: it saves a consultation, recalculates surcharges
 * on item lists, reads paged or grouped items and totals, and renders a consultation as a PDF or
 * CSV report. The report path reads the job's stored filter JSON, normalizes and parses it, and
 * turns it into a one-line header. It then loads the grouped items as the main dataset, picks a
 * Jasper template by grouping and format, and exports. A tenant template stored in the database is
 * written to a temporary file for the export and deleted afterwards. builderHeaders then describes
 * the bytes for download.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReportBuilder;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.domain.ConsultaDebito;
import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.ConsultaDebitoItemDTO;
import br.com.ralronex.tributos.dto.ConsultaDebitoValoresDTO;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.enums.TipoArquivoRelatorioEnum;
import br.com.ralronex.tributos.report.loader.ExtratoDebitoParamLoader;
import br.com.ralronex.tributos.repository.ConsultaDebitoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.batch.core.JobParameters;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;

@Service
public class ConsultaDebitoBatchService extends CrudService<ConsultaDebito, Long> {

    private final ConsultaDebitoRepository consultaDebitoRepository;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final BatchService batchService;
    /**
     * Used both to parse and rewrite the stored filter JSON and, handed to the report builder,
     * during rendering.
     */
    private final ObjectMapper objectMapper;
    private final ExtratoDebitoParamLoader extratoDebitoParamLoader;
    private final ArquivoJasperService arquivoJasperService;
    /**
     * Resolves built-in template names only; paths of temporary files holding stored templates go
     * through a separately created resolver.
     */
    private final ReportFileResolverFactory reportFileResolverFactory;

    /**
     * Goes between filter entries in the report header, while SEPARADOR_REGISTRO goes between a
     * label and its value.
     */
    private static final String SEPARADOR_FILTRO = " | ";
    private static final String SEPARADOR_REGISTRO = ": ";
    private static final String EXTENSAO_ARQUIVO_JASPER = ".jrxml";
    private static final String FORMATO_DATA_BR = "dd/MM/yyyy";
    private static final String TYPE_FILE_CSV = "CSV";
    private static final String TYPE_FILE_PDF = "PDF";
    private static final String CONTENT_TYPE_TEXT_CSV = "text/csv";
    private static final String CONTENT_DISPOSITION_ATTACHMENT = "attachment";

    public ConsultaDebitoBatchService(ConsultaDebitoRepository consultaDebitoRepository,
                                      CalculoAcrescimoService calculoAcrescimoService, BatchService batchService, ObjectMapper objectMapper,
                                      ExtratoDebitoParamLoader extratoDebitoParamLoader, ArquivoJasperService arquivoJasperService,
                                      ReportFileResolverFactory reportFileResolverFactory) {
        this.consultaDebitoRepository = consultaDebitoRepository;
        this.calculoAcrescimoService = calculoAcrescimoService;
        this.batchService = batchService;
        this.objectMapper = objectMapper;
        this.extratoDebitoParamLoader = extratoDebitoParamLoader;
        this.arquivoJasperService = arquivoJasperService;
        this.reportFileResolverFactory = reportFileResolverFactory;
    }

    /**
     * Overwrites the values of each item in place, using one payment form and reference date for
     * all. formaPagamentoPadrao must be non-null because its id is read for every item.
     * parametrosAcrescimos must be non-null because Optional.of rejects null. An empty list
     * changes nothing.
     */
    public void calcularAcrescimos(List<DebitoConstituidoItemDTO> debitoConstituidoItem,
                                   FormaPagamento formaPagamentoPadrao,
                                   LocalDate dataReferencia,
                                   ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos) {
        debitoConstituidoItem.forEach(debito -> {
            AcrescimoDTO acrescimo = calculoAcrescimoService.calculaAcrescimos(
                    AcrescimoDTO.of(debito, formaPagamentoPadrao.getId(), dataReferencia),
                    Optional.of(parametrosAcrescimos)
            );
            debito.setValor(acrescimo.getValor());
            debito.setValorJuros(acrescimo.getValorJuros());
            debito.setValorMulta(acrescimo.getValorMulta());
            debito.setValorCorrecao(acrescimo.getValorCorrecao());
            // valorLiquido receives the calculation's total, not its valor.
            debito.setValorLiquido(acrescimo.getValorTotal());
            debito.setValorHonorario(acrescimo.getValorHonorario());
        });
    }

    public ConsultaDebito create(ConsultaDebito consultaDebito) {
        return consultaDebitoRepository.save(consultaDebito);
    }

    public Page<ConsultaDebitoItemDTO> getDebitos(Long idConsulta, String tipoAgrupamento, Pageable pageable) {
        return consultaDebitoRepository.findDebitos(idConsulta, tipoAgrupamento, pageable);
    }

    public ConsultaDebitoValoresDTO getResumo(Long idConsulta) {
        return consultaDebitoRepository.getResumo(idConsulta);
    }

    /**
     * The consultation's batch job keeps its filter as JSON text in the job parameter named
     * filtro. That text is normalized before being mapped onto the DTO. A JsonProcessingException
     * surfaces if the text is not valid JSON or does not fit the DTO.
     */
    public FiltroConsultaDebitoDTO getFiltro(Long idConsulta) throws JsonProcessingException {
        JobParameters jobParameters = findJobParametersById(idConsulta);

        String filtro = converteSituacaoTipoParcelaParaArray(jobParameters.getString("filtro"));

        return objectMapper.readValue(filtro, FiltroConsultaDebitoDTO.class);
    }

    /**
     * Throws EloValidationException for an unknown id; otherwise follows the consultation's
     * BatchJobExecution to its parameters.
     */
    private JobParameters findJobParametersById(Long idConsulta) {
        ConsultaDebito consultaDebito = consultaDebitoRepository.findById(idConsulta)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar a consulta de débitos com id %d", idConsulta)));
        return batchService.getJobParametersById(consultaDebito.getBatchJobExecution().getId());

    }

    public List<ConsultaDebitoItemDTO> getDebitosPorAgrupamento(Long idConsulta, ConsultaDebitoTipoAgrupamento tipoAgrupamento) {
        return consultaDebitoRepository.getDebitosPorAgrupamento(idConsulta, tipoAgrupamento);
    }

    /**
     * The header text, the grouped rows and the template choice all derive from idConsulta, the
     * grouping and the format.
     */
    public byte[] getArquivoReport(Long idConsulta, ConsultaDebitoTipoAgrupamento tipoAgrupamento, TipoArquivoRelatorioEnum formatoRelatorio) throws IOException {
        FiltroConsultaDebitoDTO filtro = getFiltro(idConsulta);

        String cabecalhoFiltro = "";
        // Without a filter, FILTRO is passed as empty text rather than null.
        if (Objects.nonNull(filtro)) {
            cabecalhoFiltro = buliderFiltroRelatorio(filtro);
        }

        List<ConsultaDebitoItemDTO> consultaDebitos = getDebitosPorAgrupamento(idConsulta, tipoAgrupamento);
        // Rows are registered under the dataset name main. Parameters come from
        // ExtratoDebitoParamLoader plus the current user and the filter header.
        DatasetLoader<ConsultaDebitoItemDTO> mainDatasetLoader = DatasetLoaders.fromRecords(consultaDebitos, ConsultaDebitoItemDTO.class);
        ReportDatasource datasource = ReportDatasource.builder()
                .add("main", mainDatasetLoader)
                .params(extratoDebitoParamLoader)
                .param(Param.of("USUARIO", SecurityUtils.getUserAise()))
                .param(Param.of("FILTRO", cabecalhoFiltro))
                .build();

        TipoArquivoJasper tipoJasper = getTipoArquivoJasper(tipoAgrupamento, formatoRelatorio);
        ArquivoJasper arquivoJasper = arquivoJasperService.buscarArquivoJasperPorTipo(tipoJasper);
        // When arquivoJasper is non-null this creates a temporary file that
        // builderExportacaoReport deletes, so the two calls have to stay paired.
        String filePath = getReportCustomizado(arquivoJasper, tipoJasper);

        return builderExportacaoReport(arquivoJasper, filePath, datasource, formatoRelatorio);
    }

    /**
     * Only a format value exactly equal to PDF gives application/pdf and a .pdf extension;
     * anything else gives text/csv and .csv. For a grouping whose value is X and PDF, the download
     * is named consulta_debito_X.pdf.
     */
    public HttpHeaders builderHeaders(TipoArquivoRelatorioEnum typeReport, ConsultaDebitoTipoAgrupamento tipoAgrupamentoEnum, byte[] arquivo) {
        String contentType = Objects.equals(typeReport.getValue(), TYPE_FILE_PDF) ? MediaType.APPLICATION_PDF_VALUE
                : CONTENT_TYPE_TEXT_CSV;
        String fileExtension = Objects.equals(typeReport.getValue(), TYPE_FILE_PDF) ? TYPE_FILE_PDF.toLowerCase()
                : TYPE_FILE_CSV.toLowerCase();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType(contentType));
        headers.setContentLength(arquivo.length);
        headers.setContentDisposition(ContentDisposition
                .builder(CONTENT_DISPOSITION_ATTACHMENT)
                .filename(String.format("consulta_debito_%s.%s", tipoAgrupamentoEnum.getTipoAgrupamento(), fileExtension))
                .build());
        return headers;
    }

    /**
     * Each listed grouping has a CSV and a PDF template, and any format other than CSV picks the
     * PDF one. SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA maps to the analytic contributor
     * templates. Groupings not listed throw EloValidationException.
     */
    public TipoArquivoJasper getTipoArquivoJasper(ConsultaDebitoTipoAgrupamento tipoAgrupamento, TipoArquivoRelatorioEnum tipoArquivoRelatorio) {
        switch (tipoAgrupamento) {
            case ANO_DIVIDA:
                return tipoArquivoRelatorio.equals(TipoArquivoRelatorioEnum.CSV) ? TipoArquivoJasper.CONSULTA_DEBITOS_ANO_DIVIDA_CSV : TipoArquivoJasper.CONSULTA_DEBITOS_ANO_DIVIDA_PDF;
            case CADASTRO:
                return tipoArquivoRelatorio.equals(TipoArquivoRelatorioEnum.CSV) ? TipoArquivoJasper.CONSULTA_DEBITOS_CADASTRO_CSV : TipoArquivoJasper.CONSULTA_DEBITOS_CADASTRO_PDF;
            case CONTRIBUINTE:
                return tipoArquivoRelatorio.equals(TipoArquivoRelatorioEnum.CSV) ? TipoArquivoJasper.CONSULTA_DEBITOS_CONTRIBUINTE_CSV : TipoArquivoJasper.CONSULTA_DEBITOS_CONTRIBUINTE_PDF;
            case RESUMIDO:
                return tipoArquivoRelatorio.equals(TipoArquivoRelatorioEnum.CSV) ? TipoArquivoJasper.CONSULTA_DEBITOS_RESUMIDO_CSV : TipoArquivoJasper.CONSULTA_DEBITOS_RESUMIDO_PDF;
            case DETALHADO:
                return tipoArquivoRelatorio.equals(TipoArquivoRelatorioEnum.CSV) ? TipoArquivoJasper.CONSULTA_DEBITOS_DETALHADO_CSV : TipoArquivoJasper.CONSULTA_DEBITOS_DETALHADO_PDF;
            case SITUACAO_LEGAL_TIPO_TRIBUTO:
                return tipoArquivoRelatorio.equals(TipoArquivoRelatorioEnum.CSV) ? TipoArquivoJasper.CONSULTA_DEBITOS_SITUACAO_LEGAL_TIPO_TRIBUTO_CSV : TipoArquivoJasper.CONSULTA_DEBITOS_SITUACAO_LEGAL_TIPO_TRIBUTO_PDF;
            case SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA:
                return tipoArquivoRelatorio.equals(TipoArquivoRelatorioEnum.CSV) ? TipoArquivoJasper.CONSULTA_DEBITOS_ANALITICO_CONTRIBUINTE_CSV : TipoArquivoJasper.CONSULTA_DEBITOS_ANALITICO_CONTRIBUINTE_PDF;
            default:
                throw new EloValidationException(String.format("Não foi encontrado o tipo de arquivo jasper para o tipo de agrupamento %s.", tipoAgrupamento.getTipoAgrupamento()));
        }
    }

    /**
     * A stored template's bytes are written to a temporary .jrxml file, and its path is returned.
     * The file name is the tenant identifier, a hyphen and the stored file name. Without a stored
     * template, the result is the built-in internal name plus .jrxml.
     */
    private String getReportCustomizado(ArquivoJasper arquivoJasper, TipoArquivoJasper tipoArquivoJasper) throws IOException {
        if (Objects.nonNull(arquivoJasper)) {
            String fileName = TenantUtils.getIdentificadorTenant().concat("-").concat(arquivoJasper.getNomeArquivo());
            File tempFile = FileUtils.createTempFile(fileName, EXTENSAO_ARQUIVO_JASPER, arquivoJasper.getArquivo());
            return tempFile.getPath();
        }

        return String.format("%s%s", tipoArquivoJasper.getNomeInterno(), EXTENSAO_ARQUIVO_JASPER);
    }


    /**
     * Builds a Jasper report from the datasource and the template path. It exports CSV when the
     * format value equals CSV ignoring case, and PDF otherwise.
     */
    private byte[] builderExportacaoReport(ArquivoJasper arquivoJasper, String filePath, ReportDatasource datasource, TipoArquivoRelatorioEnum tipoArquivoRelatorio) throws IOException {
        EloReportBuilder reportFactory = EloReportFactory.jasper().setReportDatasource(datasource).setObjectMapper(objectMapper);

        if (Objects.nonNull(arquivoJasper)) {
            // A temporary file path for a stored template is resolved by a newly created resolver,
            // while built-in names use the injected one.
            reportFactory.reportFile(new ReportFileResolverFactory("").fromFile(filePath));
        } else {
            reportFactory.reportFile(reportFileResolverFactory.fromFile(filePath));
        }

        byte[] fileType;
        try {
            if (tipoArquivoRelatorio.getValue().equalsIgnoreCase(TYPE_FILE_CSV)) {
                fileType = reportFactory.build().exportToCsv();
            } else {
                fileType = reportFactory.build().exportToPdf();
            }
        } finally {
            // Runs even when the export throws, so the temporary copy of a stored template is
            // removed either way; built-in template paths are not touched.
            if (Objects.nonNull(arquivoJasper)) {
                Files.deleteIfExists(Paths.get(filePath));
            }
        }

        return fileType;
    }

    /**
     * Skips any entry whose value is null or empty, and getTipoConsulta must be non-null. Labels
     * carry a leading space, so with only Calcula Acréscimo true and Dívida Ativa false the result
     * is " Calcula Acréscimo: Sim |  Dívida Ativa: Não".
     */
    public String buliderFiltroRelatorio(FiltroConsultaDebitoDTO filtro) {
        StringBuilder builder = new StringBuilder();
        adicionarFiltro(builder, " Tipo Consulta", filtro.getTipoConsulta().getDescricao());
        adicionarFiltro(builder, " Data de Referência", formatarData(filtro.getDataReferencia()));
        adicionarFiltroDataRange(builder, " Data de Lançamento",
                formatarData(filtro.getDataLancamentoInicial()), formatarData(filtro.getDataLancamentoFinal()));
        adicionarFiltroDataRange(builder, " Data de Vencimento",
                formatarData(filtro.getDataVencimentoInicial()), formatarData(filtro.getDataVencimentoFinal()));
        // Each stored situação code is replaced by its description, and the descriptions are
        // joined with a comma and space.
        if (filtro.getTipoSituacaoParcela() != null) {
            String situacaoParcela = filtro.getTipoSituacaoParcela().stream()
                    .map(v -> TipoSituacaoParcela.fromValue(v).getDescricao())
                    .collect(Collectors.joining(", "));
            adicionarFiltro(builder, " Situação da Parcela", situacaoParcela);
        }
        adicionarFiltro(builder, " Contribuinte", filtro.getPessoaRange());
        adicionarFiltro(builder, " Tipos de Cadastros", Objects.nonNull(filtro.getTiposCadastros())
                ? filtro.getTiposCadastros().stream().map(TipoCadastro::getValue).map(String::valueOf).collect(Collectors.joining(", "))
                : null);
        adicionarFiltro(builder, " Cadastro Geral", filtro.getCadastroGeral());
        adicionarFiltro(builder, " Ano do Débito", filtro.getAnoDebito());
        adicionarFiltro(builder, " Dívida", filtro.getDivida());
        adicionarFiltro(builder, " Sub-Dívida", filtro.getSubDivida());
        adicionarFiltro(builder, " Parcelado", filtro.getParcelado());
        adicionarFiltro(builder, " Reparcelado", filtro.getReparcelado());
        // Null or unknown protest codes yield empty text, which adicionarFiltro then skips.
        adicionarFiltro(builder, " Protesto", getFiltroProtesto(filtro.getDebitosProtestados()));
        adicionarFiltro(builder, " Calcula Acréscimo", formatarBooleano(filtro.getCalcularAcrescimos()));
        adicionarFiltro(builder, " No Exercício", formatarBooleano(filtro.getNoExercicio()));
        adicionarFiltro(builder, " Dívida Ativa", formatarBooleano(filtro.getDividaAtiva()));
        adicionarFiltro(builder, " Em Juízo", formatarBooleano(filtro.getJuizo()));
        return builder.toString();
    }

    /**
     * The separator is written only after an earlier entry, so the line never begins with it.
     */
    private void adicionarFiltro(StringBuilder builder, String label, Object valor) {
        if (valor != null && !valor.toString().isEmpty()) {
            if (builder.length() > 0) {
                builder.append(SEPARADOR_FILTRO);
            }
            builder.append(label).append(SEPARADOR_REGISTRO).append(valor);
        }
    }

    /**
     * Writes "start até end" when both bounds exist and the single bound alone when only one does;
     * with neither bound, nothing is written.
     */
    private void adicionarFiltroDataRange(StringBuilder builder, String label, String dataInicial, String dataFinal) {
        if (dataInicial != null || dataFinal != null) {
            if (builder.length() > 0) {
                builder.append(SEPARADOR_FILTRO);
            }
            builder.append(label).append(SEPARADOR_REGISTRO);
            if (dataInicial != null && dataFinal != null) {
                builder.append(dataInicial).append(" até ").append(dataFinal);
            } else {
                builder.append(dataInicial != null ? dataInicial : dataFinal);
            }
        }
    }

    /**
     * Null stays null, so the entry is omitted instead of shown as Não.
     */
    private String formatarBooleano(Boolean valor) {
        return valor != null ? (valor ? "Sim" : "Não") : null;
    }

    private String formatarData(LocalDate data) {
        return data != null ? data.format(DateTimeFormatter.ofPattern(FORMATO_DATA_BR)) : null;
    }

    /**
     * Codes 1 to 3 map to labels; null and any other code give empty text, so no Protesto entry
     * appears.
     */
    private String getFiltroProtesto(Long protesto) {
        if (protesto == null) {
            return "";
        }

        switch (protesto.intValue()) {
            case 1:
                return "TODOS";
            case 2:
                return "Apenas com Protesto";
            case 3:
                return "Apenas sem Protesto";
            default:
                return "";
        }
    }

    /**
     * The DTO holds tipoSituacaoParcela as a collection, so a scalar stored value is wrapped:
     * {"tipoSituacaoParcela": 2} becomes {"tipoSituacaoParcela": [2]}. Arrays, JSON null and a
     * missing key pass through unchanged.
     */
    private String converteSituacaoTipoParcelaParaArray(String filtro) throws JsonProcessingException {
        JsonNode root = objectMapper.readTree(filtro);

        JsonNode tipoSituacao = root.get("tipoSituacaoParcela");
        if (tipoSituacao != null && !tipoSituacao.isArray() && !tipoSituacao.isNull()) {
            ArrayNode array = objectMapper.createArrayNode();
            // asInt also parses numeric text, so a stored "2" becomes 2 in the array.
            array.add(tipoSituacao.asInt());
            ((ObjectNode) root).set("tipoSituacaoParcela", array);
        }

        return objectMapper.writeValueAsString(root);
    }
}
