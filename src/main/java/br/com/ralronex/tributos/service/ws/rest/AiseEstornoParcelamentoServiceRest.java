/*
 * Reverses installment agreements (parcelamentos) through the remote AISE web service and builds
 * the PDF cancellation term for a reversed agreement. Each remote operation gets fresh
 * authorization headers and then resolves the base URL, which also writes the Host header into
 * those same headers. It then POSTs the request to a datasnap path. After a successful reversal,
 * the local Parcelamento is reloaded, its boletos are cancelled, an email may be sent, and the
 * indevido flag is saved, in that order. The term report draws on the newest estorno record, with
 * pending revenues updated by freshly computed additions, and renders either a tenant-specific
 * template copied to a temp file or the bundled default.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.config.HttpEntityFactory;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.parcelamento.EstornoParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoParcelaPagoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoReceitaDeducaoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoReceitaEmAbertoDTO;
import br.com.ralronex.tributos.dto.parcelamento.AiseEstornoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.AiseParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimulacaoEstornoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.TermoRecisaoParcelamentoDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.report.loader.TermoCancelamentoParcelamentoParamLoader;
import br.com.ralronex.tributos.repository.parcelamento.EstornoParcelamentoRepository;
import br.com.ralronex.tributos.service.AiseDebitoService;
import br.com.ralronex.tributos.service.ArquivoJasperService;
import br.com.ralronex.tributos.service.CancelamentoBoletoEstornoParcelamentoService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.ParcelamentoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.parcelamento.EstornoParcelamentoSubJudiceValidator;
import br.com.ralronex.tributos.service.ws.AiseEstornoParcelamentoService;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityNotFoundException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Spring service bean whose collaborators all come from final fields through the Lombok-generated
 * constructor, so every field is required at wiring time.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class AiseEstornoParcelamentoServiceRest implements AiseEstornoParcelamentoService {

    /**
     * One client serves the simulate, execute and undo endpoints; each call builds its own entity,
     * so no request state is kept here.
     */
    private final RestTemplate restTemplate;
    /**
     * Headers are requested anew at the start of every remote call rather than cached in a field.
     */
    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final AiseDebitoService debitoService;
    private final CancelamentoBoletoEstornoParcelamentoService cancelamentoBoletoEstornoParcelamentoService;
    /**
     * The resolver mutates the headers it receives, so it must run after the headers are obtained
     * and before the HttpEntity is created from them.
     */
    private final AiseUrlParcelamentoResolver aiseUrlParcelamentoResolver;
    private final ParcelamentoService parcelamentoService;
    /**
     * Supplies the extra report parameters merged into the term datasource after the three list
     * parameters.
     */
    private final TermoCancelamentoParcelamentoParamLoader termoCancelamentoParcelamentoParamLoader;
    private final ReportFileResolverFactory reportFileResolverFactory;
    private final ArquivoJasperService arquivoJasperService;
    /**
     * Source of the estorno record and of the paid, pending and deduction projections keyed by
     * estorno id.
     */
    private final EstornoParcelamentoRepository estornoParcelamentoRepository;
    private final ObjectMapper objectMapper;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final FormaPagamentoService formaPagamentoService;
    private final EstornoParcelamentoSubJudiceValidator estornoParcelamentoSubJudiceValidator;

    /**
     * Fallback template name used when no custom ArquivoJasper exists; it is resolved through the
     * injected resolver factory and is never deleted.
     */
    public static final String DEFAULT_TERMO_CANCELAMENTO_PARCELAMENTO = "termo-estorno-parcelamento.jrxml";

    /**
     * Asks AISE to preview a reversal without executing it. The preview is guarded only by the
     * all-debts-paid check, not by the sub judice validation that estornarParcelamento also
     * applies.
     */
    @Override
    public SimulacaoEstornoParcelamentoDTO simularEstornoParcelamento(AiseEstornoParcelamentoDTO request) {
        // Boolean.TRUE.equals treats a null answer as "not all paid", so the simulation proceeds
        // in that case.
        if (Boolean.TRUE.equals(parcelamentoService.parcelamentoComDebitosQuitados(request.getIdParcelamento()))) {
            throw new EloValidationException("Não é possível estornar o contrato pois todos os débitos já estão quitados.");
        }
        var headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();

        // Resolves the AISE WS URL and sets the Host header
        var urlWsAise = aiseUrlParcelamentoResolver.buildUrlAiseAndSetHostHeader(headers);

        var url = urlWsAise.concat("/datasnap/rest/tEstornoParcelamento/simular");
        log.debug("URL WS aise simulação estorno parcelamento: {}", url);
        var parcelamentoDTO =
                restTemplate
                        .exchange(url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(request, headers), AiseParcelamentoDTO.class)
                        .getBody();
        // The local debts are fetched after the remote call succeeds and are merged with the
        // remote response by SimulacaoEstornoParcelamentoDTO.from.
        return SimulacaoEstornoParcelamentoDTO.from(parcelamentoDTO, debitoService.getDebitosParcelamento(request.getIdParcelamento()));
    }

    /**
     * Batch entry point that skips both the all-paid check and the sub judice validation, and uses
     * the batch boleto cancellation instead of the regular one.
     */
    @Override
    public AiseEstornoParcelamentoDTO estornarParcelamentoBatch(AiseEstornoParcelamentoDTO request) {
        // The remote reversal runs first, so if it throws, no local boleto, email or flag change
        // happens.
        final var estornoParcelamentoDTO = estornarParcelamentoUsandoWebServiceAise(request);
        // Loaded only after the remote call; an unknown id then fails with EntityNotFoundException
        // even though AISE already executed the reversal.
        Parcelamento parcelamento = findParcelamentoById(request.getIdParcelamento());
        cancelamentoBoletoEstornoParcelamentoService.cancelamentoBoletoPorEstornoParcelamentoBatch(parcelamento);
        enviarEmailEstornoContrato(parcelamento);
        // Saved last, so the indevido flag persists only if cancellation and email did not throw.
        updateCamposParcelamento(parcelamento, request);
        return estornoParcelamentoDTO;
    }

    /**
     * Interactive reversal: both validations must pass before anything is sent to AISE, and the
     * local steps then follow in the same order as in the batch path.
     */
    @Override
    public AiseEstornoParcelamentoDTO estornarParcelamento(AiseEstornoParcelamentoDTO request) {
        if (Boolean.TRUE.equals(parcelamentoService.parcelamentoComDebitosQuitados(request.getIdParcelamento()))) {
            throw new EloValidationException("Não é possível estornar o contrato pois todos os débitos já estão quitados.");
        }
        // Runs after the all-paid check; either failure aborts before any remote or local change.
        estornoParcelamentoSubJudiceValidator.validarEstorno(request.getIdParcelamento());
        final var estornoParcelamentoDTO = estornarParcelamentoUsandoWebServiceAise(request);
        Parcelamento parcelamento = findParcelamentoById(request.getIdParcelamento());
        cancelarBoletosDoParcelamento(parcelamento);
        enviarEmailEstornoContrato(parcelamento);
        updateCamposParcelamento(parcelamento, request);
        return estornoParcelamentoDTO;
    }

    /**
     * Shared by both execution paths; the response body is returned unchanged, and RestTemplate
     * yields null for an empty body.
     */
    private AiseEstornoParcelamentoDTO estornarParcelamentoUsandoWebServiceAise(AiseEstornoParcelamentoDTO request) {
        var headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();

        // Resolves the AISE WS URL and sets the Host header
        var urlWsAise = aiseUrlParcelamentoResolver.buildUrlAiseAndSetHostHeader(headers);

        final var url = urlWsAise.concat("/datasnap/rest/tEstornoParcelamento/executar");
        log.debug("URL WS aise estorno parcelamento: {}", url);

        return restTemplate
                .exchange(url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(request, headers), AiseEstornoParcelamentoDTO.class)
                .getBody();
    }

    /**
     * Sends the reversal email only when the agreement's parameters enable it and an address is
     * found.
     */
    private void enviarEmailEstornoContrato(Parcelamento parcelamento) {
        ParamParcelamento parametroParcelamento = parcelamento.getParamParcelamento();
        boolean enviaEmail = parametroParcelamento.enviaEmailEstornoContrato();
        // The Optional chain collapses a null requester, a null principal contact or a null email
        // into empty, and any of these makes the method return silently.
        Optional<String> emailPrincipal = Optional.ofNullable(parcelamento.getRequerente()).map(Pessoa::getContatoPrincipal).map(ContatoPessoa::getEmail);

        if (!enviaEmail || emailPrincipal.isEmpty()) {
            return;
        }

        String template = parametroParcelamento.getTemplateEmailEstornoContrato();
        Long numeroContrato = parcelamento.getNumeroContrato();
        Long anoContrato = parcelamento.getAnoContrato();
        // For example, template "Contrato estornado", number 42 and year 5 give "Contrato
        // estornado \n Contrato de parcelamento: 42/5".
        String conteudo = montarConteudoEmailEstornoDeContrato(template, numeroContrato, anoContrato);
        parcelamentoService.enviarEmailContratoEstornado(emailPrincipal.get(), conteudo);
    }

    /**
     * Copies only the indevido value from the request onto the entity and persists it, passing
     * null as the second save argument.
     */
    private void updateCamposParcelamento(Parcelamento parcelamento, AiseEstornoParcelamentoDTO request) {
        parcelamento.setIndevido(request.getIndevido());
        parcelamentoService.save(parcelamento, null);
    }

    /**
     * The template is inserted verbatim with %s; a null number or year is rendered by %d as the
     * text "null" rather than throwing.
     */
    private String montarConteudoEmailEstornoDeContrato(String template, Long numeroContrato, Long anoContrato) {
        return String.format("%s \n Contrato de parcelamento: %d/%d", template, numeroContrato, anoContrato);
    }

    /**
     * Undoes a reversal on the AISE side only; no local entity, boleto or email step is touched
     * here.
     */
    @Override
    public void desfazerEstornoParcelamento(Long idEstornoParcelamento) {
        var headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();

        // Resolves the AISE WS URL and sets the Host header
        var urlWsAise = aiseUrlParcelamentoResolver.buildUrlAiseAndSetHostHeader(headers);

        final var url = urlWsAise.concat("/datasnap/rest/tEstornoParcelamento/desfazer");
        log.debug("URL WS aise desfazer estorno parcelamento: {}", url);

        // Only the estorno id is set on a new DTO; the response body is read and discarded.
        var request = new AiseEstornoParcelamentoDTO();
        request.setIdEstornoParcelamento(idEstornoParcelamento);
        restTemplate
                .exchange(url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(request, headers), AiseEstornoParcelamentoDTO.class)
                .getBody();
    }

    private Parcelamento findParcelamentoById(Long id) {
        // An absent agreement surfaces as EntityNotFoundException carrying the id.
        return parcelamentoService.findById(id).orElseThrow(() -> new EntityNotFoundException("Não encontrado parcelamento " + id));
    }

    /**
     * Non-batch counterpart of the cancellation used in estornarParcelamentoBatch.
     */
    private void cancelarBoletosDoParcelamento(Parcelamento parcelamento) {
        cancelamentoBoletoEstornoParcelamentoService.cancelamentoBoletoPorEstornoParcelamento(parcelamento);

    }

    /**
     * Builds the term DTO, wraps it as the single-row "main" dataset, and passes the paid, pending
     * and deduction lists as report parameters. It then renders either the custom or the default
     * template to PDF bytes.
     */
    @Override
    public byte[] imprimirTermoCancelamento(Long idParcelamento) throws IOException {
        log.info("Gerando termo de cancelamento do parcelamento de ID {}", idParcelamento);
        var termoCancelamentoParcelamento = buildTermoCancelamentoParcelamento(idParcelamento);
        // The report's main dataset holds exactly this one record.
        var mainDatasetLoader = DatasetLoaders.single(termoCancelamentoParcelamento, TermoRecisaoParcelamentoDTO.class);

        ReportDatasource datasource = ReportDatasource.builder()
                .add("main", mainDatasetLoader)
                .param(Param.of("PARAM_ParcelasPagas", termoCancelamentoParcelamento.getParcelasPagas()))
                .param(Param.of("PARAM_ReceitasPendentes", termoCancelamentoParcelamento.getReceitasPendentes()))
                .param(Param.of("PARAM_ReceitasDeducao", termoCancelamentoParcelamento.getReceitasDeducao()))
                .params(termoCancelamentoParcelamentoParamLoader)
                .build();

        log.debug("Buscando arquivo modificado do termo de cancelamento do parcelamento");
        // A null result means the tenant has no custom template, and the default file is used.
        ArquivoJasper arquivoJasper = arquivoJasperService.buscarArquivoJasperPorTipo(TipoArquivoJasper.TERMO_CANCELAMENTO_PARCELAMENTO);
        // For a custom template this call already writes the temp file, so the path is computed
        // before the branch that deletes it.
        String filePath = getPathRelatorioPrivadoOuPadrao(arquivoJasper);

        if (Objects.nonNull(arquivoJasper)) {
            log.debug("Arquivo Jasper encontrado, gerando relatório privado {}.", filePath);
            return relatorioPrivadoTermoCancelamentoParcelamento(filePath, datasource);
        }
        log.debug("Arquivo Jasper não encontrado, gerando relatório padrão.");
        // The default name goes through the injected resolver factory, while custom temp paths use
        // a factory built with an empty argument in relatorioPrivadoTermoCancelamentoParcelamento.
        return EloReportFactory.jasper().reportFile(reportFileResolverFactory.fromFile(filePath))
                .setReportDatasource(datasource)
                .setObjectMapper(objectMapper).build()
                .exportToPdf();
    }

    /**
     * Collects the data for the term: the agreement, its newest estorno, and three lists queried
     * by that estorno's id, with pending revenues enriched by current additions.
     */
    private TermoRecisaoParcelamentoDTO buildTermoCancelamentoParcelamento(Long idParcelamento) {
        log.debug("Buscando dados para dataset de termo de cancelamento do parcelamento");
        Parcelamento parcelamento = parcelamentoService.findById(idParcelamento)
                .orElseThrow(() -> new EntityNotFoundException(String.format("Parcelamento com ID %d não encontrado", idParcelamento)));

        // "Most recent" means the highest estorno id for the agreement; if there is none,
        // EntityNotFoundException is thrown and no report is produced.
        EstornoParcelamento estornoParcelamento = getEstornoParcelamentoMaisRecente(idParcelamento);
        log.debug("Estorno de parcelamento mais recente encontrado: {}", estornoParcelamento.getId());
        log.debug("Buscando parcelas pagas e receitas pendentes do estorno de parcelamento de ID {}", estornoParcelamento.getId());
        List<EstornoParcelamentoDebitoParcelaPagoDTO> parcelasPagas = estornoParcelamentoRepository.findParcelasPagasByIdEstornoParcelamento(estornoParcelamento.getId());
        log.debug("Parcelas pagas encontradas: {}", parcelasPagas.size());

        List<EstornoParcelamentoDebitoReceitaEmAbertoDTO> receitasPendentes = estornoParcelamentoRepository.findReceitasPendentesByIdEstornoParcelamento(estornoParcelamento.getId());
        log.debug("Receitas pendentes encontradas: {}", receitasPendentes.size());

        // Skipped for an empty list, which also avoids looking up the default payment form and
        // building the calculation lists.
        if (!receitasPendentes.isEmpty()) {
            log.debug("Calculando acréscimos de {} receitas pendentes", receitasPendentes.size());
            calcularAcrescimos(receitasPendentes);
            log.debug("Acréscimos calculados");
        }

        List<EstornoParcelamentoDebitoReceitaDeducaoDTO> receitasDeducao = estornoParcelamentoRepository.findReceitasDeducaoByIdEstornoParcelamento(estornoParcelamento.getId());
        log.debug("Receitas com dedução efetuadas encontradas: {}", receitasDeducao.size());

        return new TermoRecisaoParcelamentoDTO(parcelamento, estornoParcelamento, parcelasPagas, receitasPendentes, receitasDeducao);
    }

    private EstornoParcelamento getEstornoParcelamentoMaisRecente(Long idParcelamento) {
        return estornoParcelamentoRepository.findTopByIdParcelamentoOrderByIdDesc(idParcelamento)
                .orElseThrow(() -> new EntityNotFoundException(String.format("Nenhum estorno de parcelamento encontrado para o parcelamento de ID %d", idParcelamento)));
    }

    /**
     * For a custom template, copies its stored bytes into a temp .jrxml whose name starts with the
     * tenant identifier, for example tenant "abc" and file "termo" give "abc-termo"; otherwise
     * returns the bundled default name.
     */
    private String getPathRelatorioPrivadoOuPadrao(ArquivoJasper arquivoJasper) throws IOException {
        if (Objects.nonNull(arquivoJasper)) {
            String fileName = TenantUtils.getIdentificadorTenant().concat("-").concat(arquivoJasper.getNomeArquivo());
            File tempFile = FileUtils.createTempFile(fileName, ".jrxml", arquivoJasper.getArquivo());
            return tempFile.getPath();
        }

        return DEFAULT_TERMO_CANCELAMENTO_PARCELAMENTO;
    }

    /**
     * Renders the temp copy of a custom template to PDF and always removes that copy afterwards.
     */
    private byte[] relatorioPrivadoTermoCancelamentoParcelamento(String filePath, ReportDatasource datasource) throws IOException {
        try {
            return EloReportFactory
                    .jasper()
                    .reportFile(new ReportFileResolverFactory("").fromFile(filePath))
                    .setReportDatasource(datasource)
                    .setObjectMapper(objectMapper).build()
                    .exportToPdf();
        } finally {
            // Only the temp copy of a custom template reaches this method, so the bundled default
            // file is never deleted. It is removed also when the export throws.
            Files.deleteIfExists(Paths.get(filePath));
        }
    }

    /**
     * Calcula os acréscimos das receitas pendentes e aplica os valores
     * calculados (multa, juros, correção e desconto) nas respectivas receitas.
     *
     * @param receitasPendentes lista de {@link EstornoParcelamentoDebitoReceitaEmAbertoDTO}s
     */
    private void calcularAcrescimos(List<EstornoParcelamentoDebitoReceitaEmAbertoDTO> receitasPendentes) {
        // The calculator works on DebitoEmAbertoDTO, so each pending revenue is converted first;
        // the originals are updated later by matching ids.
        List<DebitoEmAbertoDTO> debitos = receitasPendentes.stream()
                .map(EstornoParcelamentoDebitoReceitaEmAbertoDTO::toDebitoEmAbertoDTO)
                .toList();
        // The default payment form is looked up with no filter, and only its id is passed to the
        // calculation.
        Long formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty()).getId();
        ListasNecessariasCalculaAcrescimoDTO listas = calculoAcrescimoService.createNecessariasCalculaAcrescimo();

        log.debug("Calculando acréscimos para {} receitas", debitos.size());
        // Additions are computed as of today, so the same term printed on different days can show
        // different amounts.
        List<DebitoEmAbertoDTO> debitosComAcrescimos = calculoAcrescimoService.calculaAcrescimos(debitos, formaPagamento, LocalDate.now(), listas, Boolean.FALSE);

        log.debug("Aplicando acréscimos calculados nas receitas pendentes");
        addAcrescimosEmReceitasPendentes(receitasPendentes, debitosComAcrescimos);
    }

    /**
     * Pairs each pending revenue with the first calculated debt sharing both idDebito and
     * idDebitoParcelaReceita; revenues without a match keep their stored values.
     */
    private void addAcrescimosEmReceitasPendentes(List<EstornoParcelamentoDebitoReceitaEmAbertoDTO> receitasPendentes, List<DebitoEmAbertoDTO> debitosComAcrescimos) {
        receitasPendentes.forEach(receita -> debitosComAcrescimos.stream()
                .filter(acrescimo -> receita.getIdDebito().equals(acrescimo.getIdDebito())
                        && receita.getIdDebitoParcelaReceita().equals(acrescimo.getIdDebitoParcelaReceita()))
                .findFirst()
                .ifPresent(acrescimo -> {
                    receita.setValorMulta(acrescimo.getValorMulta());
                    receita.setValorJuros(acrescimo.getValorJuros());
                    receita.setValorCorrecao(acrescimo.getValorCorrecao());
                    // The calculator's plural getter getValorDescontos feeds the singular setter
                    // setValorDesconto.
                    receita.setValorDesconto(acrescimo.getValorDescontos());
                }));
    }
}
