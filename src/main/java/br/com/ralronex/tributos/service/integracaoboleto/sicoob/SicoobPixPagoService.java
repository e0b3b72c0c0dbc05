package br.com.ralronex.tributos.service.integracaoboleto.sicoob;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoDebitoID;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoDetalhe;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.domain.solicitacaopagamento.SolicitacaoPagamento;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.DadosHeaderSicoob;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.DadosTokenSicoob;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.pagamento.MovimentoFinanceiroPagamentoSicoobDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.pagamento.ResultadoSolicitacaoPagamentoSicoobResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.pagamento.SolicitacaoPagamentoSicoobRequestDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.pagamento.SolicitacaoPagamentoSicoobResponseDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento.SolicitacaoPagamentoDTO;
import br.com.ralronex.tributos.dto.pix.sicoob.SicoobPixPago;
import br.com.ralronex.tributos.dto.pix.sicoob.SicoobPixPagoPaginacao;
import br.com.ralronex.tributos.dto.pix.sicoob.SicoobPixPagoResponse;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.SituacaoSolicitacaoPagamento;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoPixPagoLogRepository;
import br.com.ralronex.tributos.repository.solicitacaopagamento.SolicitacaoPagamentoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.TipoMensagemService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixPagoService;
import br.com.ralronex.tributos.service.solicitacaopagamento.SolicitacaoPagamentoService;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.util.FileUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import static java.lang.Boolean.FALSE;
import static java.math.BigDecimal.ZERO;
import static java.util.Objects.isNull;
import static org.apache.commons.lang.StringUtils.isBlank;
import static org.apache.commons.lang.StringUtils.isEmpty;
import static org.apache.commons.lang.StringUtils.isNotBlank;

@Slf4j
@Service
@RequiredArgsConstructor
public class SicoobPixPagoService implements IntegracaoPixPagoService {

    // Os ':' já vão codificados (%3A), pois a URL é montada com build(true)
    private static final DateTimeFormatter FORMATO_DATA_HORA_API = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH'%3A'mm'%3A'ss'Z'");

    /**
     * Builds the timestamp part of generated lote file names: with a clock time of 14:07:09 the
     * suffix is the yyyyMMdd day followed by _140709.
     */
    private static final DateTimeFormatter FORMATO_NOME_ARQUIVO = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    /**
     * Fixed scope requested for every token of the PIX operation type, which covers the daily
     * query, the end-to-end lookup and both webhook calls; boleto calls take their scope from
     * getApiScope instead.
     */
    private static final String SCOPE_PIX = "cobv.write pix.read webhook.read webhook.write";
    /**
     * Compared by exact string equality with the first mensagem the bank returns in an error body;
     * any change in wording or accents stops an empty solicitação from being recognised.
     */
    private static final String SOLICITACAO_SEM_REGISTROS = "Solicitação não retornou nenhum registro.";

    /**
     * Paths for the movement endpoints of two API versions. builderUrlSolicitacao and
     * builderUrlMovimentacaoDownload pick the V2 path when isApiV2 reports the configured base URL
     * as version 2, and the V3 path otherwise.
     */
    private static final String URL_BOLETO_MOVIMENTACAO_V2 = "/boletos/solicitacoes/movimentacao";
    private static final String URL_BOLETO_MOVIMENTACAO_V3 = "/boletos/movimentacoes";
    private static final String URL_BOLETO_MOVIMENTACAO_DOWNLOAD_V2 = "/boletos/movimentacao-download";
    private static final String URL_BOLETO_MOVIMENTACAO_DOWNLOAD_V3 = "/boletos/movimentacoes/download";

    /**
     * Query parameter names: the contract number for version 2 and the client number otherwise,
     * both filled from the convênio's codigoCedente. They are followed by the solicitação code
     * and, for downloads, the file id.
     */
    private static final String NUMERO_CONTRATO_MOVIMENTACAO = "numeroContrato";
    private static final String NUMERO_CLIENTE_MOVIMENTACAO = "numeroCliente";
    private static final String CODIGO_SOLICITACAO_MOVIMENTACAO = "codigoSolicitacao";
    private static final String ID_ARQUIVO_SOLICITACAO = "idArquivo";

    /**
     * Path segment and query names for the Pix consultation endpoint; the page numbers sent are
     * zero-based, since importarPixPago starts at 0.
     */
    private static final String PATH_PIX = "pix";
    private static final String QUERY_PARAM_PAGINACAO_PAGINA_ATUAL = "paginacao.paginaAtual";
    private static final String QUERY_PARAM_PAGINACAO_ITENS_PAGINA = "paginacao.itensPorPagina";
    private static final String QUERY_PARAM_DATA_INICIO = "inicio";
    private static final String QUERY_PARAM_DATA_FIM = "fim";
    private static final String BODY_URL_WEB_HOOK = "webhookUrl";
    /**
     * Keys read from a JSON error body by isRetornoArquivoVazio: the array under mensagens and
     * each mensagem text inside it.
     */
    private static final String TAG_MENSAGENS = "mensagens";
    private static final String TAG_MENSAGEM = "mensagem";
    /**
     * Stored as a lote's observation only when createPagamentoLote runs, so an already open lote
     * keeps its own text. Pix imports and webhook batches use the first text, movement-file
     * imports the second.
     */
    private static final String OBSEVACAO_LOTE_PIX = "Lote gerado pela importação de pix";
    private static final String OBSEVACAO_LOTE_API = "Lote gerado pela importação das movimentações via API";

    private final AutenticacaoSicoobService autenticacaoSicoobService;
    private final PagamentoLoteService pagamentoLoteService;
    private final ContextService contextService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final BloquetoService boletoService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final ParametroGeralService parametroGeralService;
    private final SolicitacaoPagamentoService solicitacaoPagamentoService;
    private final ParametroPixRepository parametroPixRepository;
    private final TipoMensagemService tipoMensagemService;
    private final IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository;
    private final SolicitacaoPagamentoRepository solicitacaoPagamentoRepository;
    private final PlatformTransactionManager transactionManager;
    /**
     * REQUIRES_NEW makes saveLog suspend any transaction already running and commit the log
     * separately, so a rollback of the import does not discard the log that describes its failure.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final DebitoParcelaService debitoParcelaService;
    private final ObjectMapper objectMapper;
    private final ConfigurableEnvironment environment;

    /**
     * Returns true only when the convênio's bank id equals Banco.CODIGO_SICOOB.
     */
    @Override
    public Boolean accept(Convenio convenio) {
        return Banco.CODIGO_SICOOB.equals(convenio.getBanco().getId());
    }

    /**
     * Queries the API for all Pix paid on dataReferencia, page by page, and turns those that match
     * an unimported boleto into write-offs. The write-offs are saved in the convênio's open lote
     * for that day, which is created if needed. The result tells whether anything was generated
     * and which lote was used; loteNovo is true when the lote was created here.
     */
    @Override
    public ImportacaoPixPagoResultadoDTO importarPixPago(Convenio convenio, LocalDate dataReferencia) {
        // Entity from the request context; it selects the ParametroPix credentials for every page
        // and owns any lote created.
        Long entidade = contextService.getEntidadePrincipal();

        ImportacaoPixPagoResultadoDTO resultado = new ImportacaoPixPagoResultadoDTO();
        // The log is built before the first call so that a failure on any page still leaves a log
        // with the error text.
        IntegracaoPixPagoLog integracaoPixPagoLog = buildLog(convenio, dataReferencia);
        try {
            // Page 0; its paging block gives the total item count and the page count for the whole
            // day.
            SicoobPixPagoResponse response = getPixPagos(dataReferencia, entidade);

            SicoobPixPagoPaginacao paginacao = response.getParametros().getPaginacao();
            integracaoPixPagoLog.setQuantidadeRegistros(paginacao.getQuantidadeTotalDeItens());

            // With no items nothing is processed and no lote is touched; the finally block still
            // saves the log with zero records.
            if (paginacao.getQuantidadeTotalDeItens().equals(0)) {
                resultado.setPossuiRegistros(Boolean.FALSE);
                return resultado;
            }

            List<BaixaAutomaticaDetalhe> itensGerados = new ArrayList<>();
            // Pix that fail to match are dropped here, yet each still leaves a detail entry in the
            // log explaining why.
            itensGerados.addAll(processarPixPagos(response.getPix(), integracaoPixPagoLog));

            // Pages are zero-based and page 0 was already read, so the loop fetches pages 1 up to
            // totalPaginas - 1. For 250 items at 100 per page the API reports 3 pages, and the
            // loop requests pages 1 and 2.
            if (paginacao.getQuantidadeDePaginas() > 1) {
                Integer totalPaginas = paginacao.getQuantidadeDePaginas();
                for (Integer pagina = 1; pagina < totalPaginas; pagina++) {
                    SicoobPixPagoResponse respostaPagina = getPixPagos(dataReferencia, pagina, entidade);
                    itensGerados.addAll(processarPixPagos(respostaPagina.getPix(), integracaoPixPagoLog));
                }
            }

            // possuiRegistros reflects generated write-offs, not returned records. A day whose Pix
            // all belong to already imported boletos therefore reports false, even though
            // quantidadeRegistros is positive.
            resultado.setPossuiRegistros(!itensGerados.isEmpty());
            integracaoPixPagoLog.setQuantidadeBaixasGeradas(itensGerados.size());

            if (!itensGerados.isEmpty()) {
                // A lote is looked up or created only when there is something to save, so a day
                // without matches creates no empty lote; the file name and observation only matter
                // if the lote is created.
                PagamentoLote lote = getPagamentoLote(convenio, dataReferencia, entidade, resultado,
                        getNomeArquivoPixPago(convenio.getConvenio(), dataReferencia), OBSEVACAO_LOTE_PIX);

                resultado.setDadosLote(lote.getId());

                // Seeded with the highest sequence already in the lote; salvarItensGerados
                // increments before each use, so numbering continues after the existing rows.
                AtomicLong sequencia =
                        new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
                salvarItensGerados(itensGerados, lote, sequencia);
            }
        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            integracaoPixPagoLog.setErro(mensagemErro);

            throw e;
        } finally {
            // Runs on success, on the zero-record return and on failure; saveLog swallows its own
            // errors, so it cannot replace the original exception.
            saveLog(integracaoPixPagoLog);
        }
        return resultado;
    }

    /**
     * First step of the movement-file flow: asks the bank to prepare the files for the convênio
     * and day, and returns the stored solicitação as a DTO whose id importarSolicitacaoPagamento
     * later takes.
     */
    @Override
    public SolicitacaoPagamentoDTO solicitarArquivoPagamento(Convenio convenio, LocalDate dataReferencia) {
        return SolicitacaoPagamentoDTO.from(getSolicitacaoArquivoPagamento(convenio, dataReferencia));
    }


    /**
     * Second step: loads the stored solicitação, consults its status at the bank, downloads each
     * prepared file and creates write-offs. Returns one result per distinct lote touched, or a
     * single result with possuiRegistros false when the bank reports no records.
     */
    @Override
    public List<ImportacaoPixPagoResultadoDTO> importarSolicitacaoPagamento(Convenio convenio, LocalDate dataReferencia, Long idSolicitacao) {

        var solicitacaoPagamento = solicitacaoPagamentoRepository.findById(idSolicitacao)
                .orElseThrow(() -> new EloValidationException(String.format("Solicitação de Pagamento Id '%d' não encontrada.", idSolicitacao)));

        // Only a solicitação still AGUARDANDO_PROCESSAMENTO is accepted.
        // getArquivosSolicitacaoPagamento passes PROCESSADO or SEM_REGISTROS to updateSolicitacao,
        // so once that state is stored, a repeat call with the same id is refused here.
        if (!SituacaoSolicitacaoPagamento.AGUARDANDO_PROCESSAMENTO.equals(solicitacaoPagamento.getSituacao())) {
            throw new EloValidationException(String.format("Solicitação de Pagamento Id '%d' já processada!", idSolicitacao));
        }

        // Credentials come from the context entity, not from the solicitação's convênio.
        ParametroPix parametroPix = getParametroPixByEntidade(contextService.getEntidadePrincipal());

        IntegracaoPixPagoLog integracaoPixPagoLog = buildLog(convenio, dataReferencia);

        try {
            // This call both reads the bank status and records it on the stored solicitação
            // through updateSolicitacao.
            SolicitacaoPagamentoSicoobResponseDTO dadosSolicitacao = getArquivosSolicitacaoPagamento(solicitacaoPagamento, parametroPix);

            Integer quantidadeRegistros = dadosSolicitacao.getResultado().getQuantidadeTotalRegistros();
            integracaoPixPagoLog.setQuantidadeRegistros(quantidadeRegistros);

            // An empty solicitação ends here with one result saying nothing was found; this
            // includes the error the bank sends when it has no records. The log keeps zero
            // records.
            if (quantidadeRegistros == 0) {
                ImportacaoPixPagoResultadoDTO resultado = new ImportacaoPixPagoResultadoDTO();
                resultado.setPossuiRegistros(Boolean.FALSE);
                List<ImportacaoPixPagoResultadoDTO> listResultado = new ArrayList<>();
                listResultado.add(resultado);
                return listResultado;
            }

            // Write-off counts are added to the log file by file inside this call.
            return importarArquivoPagamento(dadosSolicitacao, solicitacaoPagamento, parametroPix, integracaoPixPagoLog);
        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            integracaoPixPagoLog.setErro(mensagemErro);
            throw e;
        } finally {
            saveLog(integracaoPixPagoLog);
        }
    }

    /**
     * Sends the POST that creates a movement-file request and persists the bank's answer through
     * createSolicitacao. Scope, body layout and URL path all follow the API version that isApiV2
     * reads from the URL.
     */
    private SolicitacaoPagamento getSolicitacaoArquivoPagamento(Convenio convenio, LocalDate dataReferencia) {

        ParametroPix parametroPix = getParametroPixByEntidade(contextService.getEntidadePrincipal());
        // On this path the log only ever carries an error text; no record counts are set.
        IntegracaoPixPagoLog integracaoPixPagoLog = buildLog(convenio, dataReferencia);

        var url = buildUrlSolicitacaoPagamentos();
        var clientId = getParametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_CLIENTID);
        // Scope and version are derived from the full request URL, which carries no query string
        // on this path.
        String scope = autenticacaoSicoobService.getApiScope(url.toString());
        boolean apiV2 = autenticacaoSicoobService.isApiV2(url.toString());

        DadosTokenSicoob dadosTokenSicoob = DadosTokenSicoob.builder()
                .clientId(clientId)
                .scope(scope)
                .integracaoTokenOperation(IntegracaoTokenOperation.BOLETO)
                .build();

        DadosHeaderSicoob dadosHeaderSicoob = autenticacaoSicoobService.builderDadosHeaders(parametroPix, dadosTokenSicoob);

        HttpHeaders headers = autenticacaoSicoobService.builderHeaders(dadosHeaderSicoob);

        // The body shape differs between versions, so the apiV2 flag used for the path is also
        // passed to the DTO factory.
        var bodyRequest = getBodyRequestSolicitacaoPagamento(convenio, dataReferencia, apiV2);
        HttpEntity<SolicitacaoPagamentoSicoobRequestDTO> request = new HttpEntity<>(bodyRequest, headers);

        log.debug("Solicitando o arquivo de pagamento na url {} e body {}.", url, bodyRequest);

        try {
            JsonNode bodyResponse = autenticacaoSicoobService.getRestTemplate(dadosHeaderSicoob.getCertificadoSicoobDTO())
                    .exchange(url, HttpMethod.POST, request, JsonNode.class)
                    .getBody();

            log.debug("Retorno da requisção para solicitar arquivo de pagamento : {} ", bodyResponse);

            SolicitacaoPagamentoSicoobResponseDTO response = objectMapper.treeToValue(bodyResponse,
                    SolicitacaoPagamentoSicoobResponseDTO.class);

            // createSolicitacao runs only after the response mapped cleanly, so a failed call
            // stores no solicitação.
            return solicitacaoPagamentoService.createSolicitacao(response, convenio, dataReferencia);
        } catch (RestException e) {
            log.debug("Erro ao Solicitar Arquivo de Pagamento método getSolicitacaoArquivoPagamento: ", e);
            integracaoPixPagoLog.setErro(String.format("Erro ao Realizar Solicitação de Pagamento no Banco Sicoob: %s", e.getMessage()));
            throw new RestException(e.getStatus(), String.format("Erro ao Realizar Solicitação de Pagamento no Banco Sicoob: %s", e.getMessage()), e);
        } catch (JsonProcessingException e) {
            log.debug("Erro ao traduzir o retorno do método getSolicitacaoArquivoPagamento para String: ", e);
            throw new RuntimeException("Erro ao traduzir o retorno do método getSolicitacaoArquivoPagamento para String: ", e);
        } finally {
            // The log is saved on both success and failure.
            saveLog(integracaoPixPagoLog);
        }
    }

    /**
     * Adds the contract or client number, chosen by the version of the given builder's URL, and
     * the solicitação code. It then builds with the already-encoded flag, so the values are used
     * as given, without percent-encoding.
     */
    private URI builderUrlSolicitacaoArquivoPagamento(UriComponentsBuilder uri, SolicitacaoPagamento solicitacaoPagamento) {
        boolean isApiV2 = autenticacaoSicoobService.isApiV2(uri.toUriString());
        return uri
                .queryParam(isApiV2 ? NUMERO_CONTRATO_MOVIMENTACAO : NUMERO_CLIENTE_MOVIMENTACAO, solicitacaoPagamento.getConvenio().getCodigoCedente())
                .queryParam(CODIGO_SOLICITACAO_MOVIMENTACAO, solicitacaoPagamento.getCodigoSolicitacao())
                .build(true).toUri();
    }

    /**
     * Consults the status of a stored solicitação, maps it and records it as PROCESSADO. When the
     * bank answers with its no-records message, the solicitação is recorded as SEM_REGISTROS and a
     * synthetic response with zero files and zero records is returned instead of an error.
     */
    private SolicitacaoPagamentoSicoobResponseDTO getArquivosSolicitacaoPagamento(SolicitacaoPagamento solicitacaoPagamento, ParametroPix parametroPix) {

        UriComponentsBuilder uri = builderUrlSolicitacao();
        // The scope is read from the URL before the query parameters are appended.
        var scope = autenticacaoSicoobService.getApiScope(uri.toUriString());
        var url = builderUrlSolicitacaoArquivoPagamento(uri, solicitacaoPagamento);

        var clientId = getParametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_CLIENTID);
        DadosTokenSicoob dadosTokenSicoob = DadosTokenSicoob.builder()
                .clientId(clientId)
                .scope(scope)
                .integracaoTokenOperation(IntegracaoTokenOperation.BOLETO)
                .build();

        DadosHeaderSicoob dadosHeaderSicoob = autenticacaoSicoobService.builderDadosHeaders(parametroPix, dadosTokenSicoob);

        HttpHeaders headers = autenticacaoSicoobService.builderHeaders(dadosHeaderSicoob);

        try {
            log.debug("Consultando Solicitação de Pagamento {} na url {}.", solicitacaoPagamento.getCodigoSolicitacao(), url);
            JsonNode bodyResponse = autenticacaoSicoobService.getRestTemplate(dadosHeaderSicoob.getCertificadoSicoobDTO())
                    .exchange(url, HttpMethod.GET, new HttpEntity<>(null, headers), JsonNode.class)
                    .getBody();

            log.debug("Retorno da Consulta da Solicitacao {} arquivo de pagamento : {} ", solicitacaoPagamento.getCodigoSolicitacao(), bodyResponse);

            SolicitacaoPagamentoSicoobResponseDTO response = objectMapper.treeToValue(bodyResponse, SolicitacaoPagamentoSicoobResponseDTO.class);

            solicitacaoPagamentoService.updateSolicitacao(response, solicitacaoPagamento, SituacaoSolicitacaoPagamento.PROCESSADO);

            return response;
        } catch (RestException e) {
            // The bank signals an empty solicitação through an error response. Only that exact
            // message becomes a normal result; every other REST error is rethrown with its status
            // and a prefixed message.
            if (isRetornoArquivoVazio(e.getMessage())) {
                SolicitacaoPagamentoSicoobResponseDTO response = new SolicitacaoPagamentoSicoobResponseDTO();
                ResultadoSolicitacaoPagamentoSicoobResponseDTO resultado = new ResultadoSolicitacaoPagamentoSicoobResponseDTO();
                // These zeros are what importarSolicitacaoPagamento checks before it stops without
                // downloading.
                resultado.setQuantidadeArquivo(0);
                resultado.setQuantidadeTotalRegistros("0");
                response.setResultado(resultado);
                solicitacaoPagamentoService.updateSolicitacao(response, solicitacaoPagamento, SituacaoSolicitacaoPagamento.SEM_REGISTROS);
                return response;
            }
            throw new RestException(e.getStatus(), String.format("Erro ao consultar Solicitação de Pagamento no Banco Sicoob: %s", e.getMessage()), e);
        } catch (JsonProcessingException e) {
            log.debug("Erro ao traduzir o retorno do método getArquivosSolicitacaoPagamento para String: ", e);
            throw new RuntimeException("Erro ao traduzir o retorno da Consulta Pagamento para String: ", e);
        }
    }

    /**
     * Reads the exception message as a JSON document and returns true only when it has a mensagens
     * node whose first mensagem text equals SOLICITACAO_SEM_REGISTROS. A message that is not valid
     * JSON makes this method throw a RuntimeException, which then replaces the RestException in
     * the caller.
     */
    private Boolean isRetornoArquivoVazio(String messageException) {
        try {
            JsonNode jsonNode = objectMapper.readValue(messageException, JsonNode.class);

            if(jsonNode.has(TAG_MENSAGENS)) {
                // findValuesAsText searches the whole mensagens subtree, so with several entries
                // only the first mensagem found decides; when there is none, the empty string
                // gives false.
                String mensagem = jsonNode.get(TAG_MENSAGENS)
                        .findValuesAsText(TAG_MENSAGEM).stream().findFirst()
                        .orElse("");

                return mensagem.equals(SOLICITACAO_SEM_REGISTROS);
            }

            return FALSE;
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Erro ao traduzir o retorno do método verificaArquivoVazio para String: ", e);
        }
    }


    /**
     * Downloads every file id listed in the consulted solicitação, records each download with
     * insertArquivoSolicitacao and turns its payments into write-offs, collecting the lote results
     * of all files. One token and header set is built up front and reused for every download.
     */
    private List<ImportacaoPixPagoResultadoDTO> importarArquivoPagamento(SolicitacaoPagamentoSicoobResponseDTO dadosArquivo, SolicitacaoPagamento solicitacaoPagamento,
        ParametroPix parametroPix, IntegracaoPixPagoLog integracaoPixPagoLog) {

        // Base URL, scope and version for the downloads all come from
        // BOLETO_SICOOB_API_REGPIX_URL.
        var baseUrl = getParametro(ParametroGeralEnum.BOLETO_SICOOB_API_REGPIX_URL);
        var scope = autenticacaoSicoobService.getApiScope(baseUrl);
        var clientId = getParametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_CLIENTID);

        DadosTokenSicoob dadosTokenSicoob = DadosTokenSicoob.builder()
                .clientId(clientId)
                .scope(scope)
                .integracaoTokenOperation(IntegracaoTokenOperation.BOLETO)
                .build();

        DadosHeaderSicoob dadosHeaderSicoob = autenticacaoSicoobService.builderDadosHeaders(parametroPix, dadosTokenSicoob);

        HttpHeaders headers = autenticacaoSicoobService.builderHeaders(dadosHeaderSicoob);

        List<ImportacaoPixPagoResultadoDTO> resultado = new ArrayList<>();

        // A failure on any file stops the loop and is rethrown; files handled before it have
        // already gone through their insert and save calls.
        for (int arquivo = 0; arquivo < dadosArquivo.getResultado().getIdArquivos().size(); arquivo++) {

            var url = builderUrlArquivoSolicitacaoPagamento(solicitacaoPagamento.getConvenio().getCodigoCedente(),
                    solicitacaoPagamento.getCodigoSolicitacao(), dadosArquivo.getResultado().getIdArquivos().get(arquivo), baseUrl);

            log.debug("Consultando Solicitação de Pagamento {} na url {}.", solicitacaoPagamento.getCodigoSolicitacao(), url);

            try {
                JsonNode bodyResponse = autenticacaoSicoobService.getRestTemplate(dadosHeaderSicoob.getCertificadoSicoobDTO())
                        .exchange(url, HttpMethod.GET, new HttpEntity<>(null, headers), JsonNode.class)
                        .getBody();

                log.debug("Retorno da Consulta da Solicitacao {} arquivo de pagamento : {} ",
                        solicitacaoPagamento.getCodigoSolicitacao(), bodyResponse);

                var response = objectMapper.treeToValue(bodyResponse, SolicitacaoPagamentoSicoobResponseDTO.class);

                // The raw response is stored before its content is parsed, so a file whose inner
                // JSON fails to parse is still recorded.
                solicitacaoPagamentoService.insertArquivoSolicitacao(solicitacaoPagamento, response,
                        dadosArquivo.getResultado().getIdArquivos().get(arquivo));

                resultado.addAll(processarSolicitacaoArquivoRetorno(response, solicitacaoPagamento, integracaoPixPagoLog));

            } catch (RestException e) {
                log.debug("Erro ao importar Arquivo de Pagamento método importarArquivoPagamento: ", e);
                throw new RestException(e.getStatus(), String.format("Erro ao importar Arquivo de Pagamento no Banco Sicoob: %s", e.getMessage()), e);
            } catch (JsonProcessingException e) {
                log.debug("Erro ao traduzir o retorno do método getArquivoPagamento para String: ", e);
                throw new RuntimeException("Erro ao traduzir o retorno do método getArquivoPagamento para String: ", e);
            }
        }
        return resultado;
    }

    /**
     * Decodes one downloaded file. The Base64 arquivo field holds a zip whose entry has the file's
     * name with .json in place of .zip; that entry is read as text and parsed as a list of
     * movement records. For example, nomeArquivo mov.zip is read from entry mov.json.
     */
    private List<ImportacaoPixPagoResultadoDTO> processarSolicitacaoArquivoRetorno(SolicitacaoPagamentoSicoobResponseDTO dadosArquivos, SolicitacaoPagamento solicitacaoPagamento,
        IntegracaoPixPagoLog integracaoPixPagoLog) {
        final byte[] decodedDase64 = Base64.getDecoder().decode(dadosArquivos.getResultado().getArquivo());
        final String nomeArquivo = dadosArquivos.getResultado().getNomeArquivo().replace(".zip", ".json");
        final String dadosArquivo = FileUtils.unzipFileToString(decodedDase64, nomeArquivo);

        ImportacaoPixPagoResultadoDTO resultado = new ImportacaoPixPagoResultadoDTO();

        try {
            JavaType type = objectMapper.getTypeFactory()
                    .constructCollectionType(List.class, MovimentoFinanceiroPagamentoSicoobDTO.class);

            List<MovimentoFinanceiroPagamentoSicoobDTO> pagamentos = objectMapper.readValue(dadosArquivo, type);

            List<BaixaAutomaticaDetalhe> itensBaixa = new ArrayList<>();
            itensBaixa.addAll(createBaixaAutomaticaDetalhe(pagamentos, integracaoPixPagoLog));

            resultado.setPossuiRegistros(!itensBaixa.isEmpty());
            // Adds to a running total, since one solicitação can have several files: files
            // yielding 3 and 2 write-offs end with a total of 5.
            integracaoPixPagoLog.setQuantidadeBaixasGeradas(integracaoPixPagoLog.getQuantidadeBaixasGeradas() + itensBaixa.size());

            // A file without usable payments still contributes one result saying no records,
            // alongside the lote results of other files.
            if(itensBaixa.isEmpty()) {
                return Collections.singletonList(resultado);
            }
            // The .json entry name becomes the file name of any lote created for these items, and
            // the solicitação's own convênio and reference date drive the lote selection.
            return builderLoteBaixaAutomaticaImportacaoApi(itensBaixa, solicitacaoPagamento.getConvenio(), solicitacaoPagamento.getDataReferencia(), resultado, nomeArquivo);

        } catch (JsonProcessingException e) {
            String mensagemErro = String.format("Erro ao traduzir contéudo do arquivo de pagamento para String: %s", e.getMessage());
            log.debug(mensagemErro, e);
            throw new RuntimeException(mensagemErro, e);
        }
    }

    /**
     * Maps movement records to unsaved write-offs by matching each seuNumero against the boleto's
     * nossoNumero. Records whose boleto is missing or already has a write-off are skipped with an
     * observation. An exception on one record is stored on its detail and only that record is
     * skipped, so the rest of the file is still processed.
     */
    private List<BaixaAutomaticaDetalhe> createBaixaAutomaticaDetalhe(List<MovimentoFinanceiroPagamentoSicoobDTO> pagamentos, IntegracaoPixPagoLog log) {
        // The IMPORTADO message type is read once and shared by every item.
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);
        return pagamentos.stream()
                .map(pagamento -> {

                    IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
                    // The detail is attached before matching so that every record, skipped or not,
                    // appears in the log.
                    log.getDetalhes().add(detalhe);

                    try {
                        detalhe.setBuscaPorE2E(false);
                        // seuNumero from the file is compared with nossoNumero, not with a txid;
                        // this is how movement records are tied to boletos.
                        Optional<Bloqueto> boleto = boletoService.findByNossoNumero(pagamento.getSeuNumero());
                        if (boleto.isEmpty()) {
                            detalhe.setObservacao("Boleto não encontrado.");
                            return null;
                        }

                        detalhe.setBoleto(boleto.get().getBloqueto());
                        detalhe.setExercicioboleto(boleto.get().getExercicioBloqueto());
                        detalhe.setEntidade(boleto.get().getEntidade());

                        // The check is against stored write-offs for the boleto, so a boleto that
                        // already has one is not imported again.
                        if (baixaAutomaticaDetalheService.existsByBoleto(boleto.get())) {
                            detalhe.setObservacao("Boleto já importado.");
                            return null;
                        }

                        detalhe.setObservacao("Boleto importado corretamente.");

                        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = new BaixaAutomaticaDetalhe();
                        baixaAutomaticaDetalhe.setBoleto(boleto.get());
                        baixaAutomaticaDetalhe.setNossoNumero(boleto.get().getNossoNumero());
                        baixaAutomaticaDetalhe.setSituacao(ClassificacaoTipoMensagem.IMPORTADO);
                        baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.IMPORTADO.getDescricao());
                        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                        baixaAutomaticaDetalhe.setDataVencimento(boleto.get().getDataVencimento());
                        baixaAutomaticaDetalhe.setDataCreditoArquivo(false);
                        baixaAutomaticaDetalhe.setDataPagamentoArquivo(false);
                        baixaAutomaticaDetalhe.setDiferencaEmValor(false);
                        baixaAutomaticaDetalhe.setDiferencaMaxima(ZERO);
                        baixaAutomaticaDetalhe.setAlterado(false);
                        baixaAutomaticaDetalhe.setDescontoConcedido(false);
                        baixaAutomaticaDetalhe.setCreditoConcedido(false);
                        baixaAutomaticaDetalhe.setValor(ZERO);
                        // The net value from the file becomes both the paid amount and the
                        // principal; interest and fine are left at zero.
                        baixaAutomaticaDetalhe.setValorPago(pagamento.getValorLiquido());
                        baixaAutomaticaDetalhe.setValorPagoPrincipal(pagamento.getValorLiquido());
                        baixaAutomaticaDetalhe.setValorPagoJuros(ZERO);
                        baixaAutomaticaDetalhe.setValorPagoMulta(ZERO);
                        baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.NENHUMA_OPERACAO);

                        // Dates come from the file when they parse as an offset date-time.
                        // Otherwise they stay null, and builderLoteBaixaAutomaticaImportacaoApi
                        // fills them from the reference date.
                        parseLocalDate(pagamento.getDataLiquidacao()).ifPresent(baixaAutomaticaDetalhe::setDataPagamento);

                        parseLocalDate(pagamento.getDataPrevisaoCredito()).ifPresent(baixaAutomaticaDetalhe::setDataCredito);

                        return baixaAutomaticaDetalhe;
                    } catch (Exception e) {
                        detalhe.setMensagemErro(e.toString());
                        SicoobPixPagoService.log.error("Ocorreu um erro ao processar arquivo de pagamento ", e.getMessage(), e);

                        return null;
                    }
                }).filter(Objects::nonNull).collect(Collectors.toList());
    }


    private SolicitacaoPagamentoSicoobRequestDTO getBodyRequestSolicitacaoPagamento(Convenio convenio, LocalDate dataReferencia, boolean isApiV2) {

        return SolicitacaoPagamentoSicoobRequestDTO.from(convenio, dataReferencia, isApiV2);
    }


    /**
     * Assigns an id, the lote and lote data to each Pix write-off and saves it, then raises the
     * lote's baixa count. Unlike the movement-file path, payment and credit dates are overwritten
     * with the lote's dates. For example, with last sequence 7, three items get 8, 9 and 10, and a
     * baixa count of 5 becomes 8; a null count is treated as 0.
     */
    private void salvarItensGerados(List<BaixaAutomaticaDetalhe> itensGerados, PagamentoLote lote, AtomicLong sequencia) {
        itensGerados.forEach(baixaAutomaticaDetalhe -> {
            BaixaAutomaticaDetalheId id = new BaixaAutomaticaDetalheId();
            // incrementAndGet runs before use, so no item reuses the seeded last sequence.
            id.setSequenciaArquivo(sequencia.incrementAndGet());
            id.setLote(lote.getId().getLote());
            id.setEntidade(lote.getId().getEntidade());
            id.setExercicio(lote.getId().getExercicio());
            baixaAutomaticaDetalhe.setId(id);
            baixaAutomaticaDetalhe.setPagamentoLote(lote);

            baixaAutomaticaDetalhe.setDataCredito(lote.getDataCredito());
            baixaAutomaticaDetalhe.setDataPagamento(lote.getDataMovimento());
            baixaAutomaticaDetalhe.setContaBancaria(lote.getContaBancaria());
            baixaAutomaticaDetalhe.setConvenio(lote.getConvenio());
            baixaAutomaticaDetalhe.setBanco(lote.getBanco());

            baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        });

        Long numeroBaixasAtual = Optional.ofNullable(lote.getNumeroBaixas()).orElse(0L);
        lote.setNumeroBaixas(numeroBaixasAtual + itensGerados.size());
    }


    /**
     * Places each movement write-off into the open lote for its own credit date, creating lotes as
     * needed, saves it and returns one result per distinct lote in first-seen order. Items
     * credited on two different days end up in two lotes with two results; further items in an
     * already reported lote add nothing to the list.
     */
    public List<ImportacaoPixPagoResultadoDTO> builderLoteBaixaAutomaticaImportacaoApi(List<BaixaAutomaticaDetalhe> itensBaixa, Convenio convenio, LocalDate dataReferencia, ImportacaoPixPagoResultadoDTO importacaoPixPagoResultadoDTO, String nomeArquivo) {

        Set<String> lotesUnico = new HashSet<>();
        return  itensBaixa.stream().map(baixaAutomaticaDetalhe -> {

            // The credit date falls back to the solicitação's reference date and the payment date
            // to the credit date, so an item with no dates gets the reference date for both.
            LocalDate dataCredito = Optional.ofNullable(baixaAutomaticaDetalhe.getDataCredito()).orElse(dataReferencia);
            LocalDate dataPagamento = Optional.ofNullable(baixaAutomaticaDetalhe.getDataPagamento()).orElse(dataCredito);
            // Looked up per item: this re-runs the daily-movement check for that credit date and
            // overwrites loteNovo on the shared DTO each time.
            PagamentoLote lote = getPagamentoLote(convenio, dataCredito, contextService.getEntidadePrincipal(),
                    importacaoPixPagoResultadoDTO, nomeArquivo, OBSEVACAO_LOTE_API);

            // The last sequence is read again for every item, so numbering depends on the previous
            // item's save being visible to getUltimaSequenciaLote.
            AtomicLong sequencia =
                    new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
            // loteNovo is copied at this point, so the result kept for a lote reflects the lookup
            // made for its first item.
            ImportacaoPixPagoResultadoDTO itemPixPagoResultado = builderItemResultadoImportacaoApi(lote, importacaoPixPagoResultadoDTO);

            BaixaAutomaticaDetalheId baixaAutomaticaDetalheId = builderBaixaAutomaticaDetalheId(sequencia, lote);

            builderBaixaAutomaticaDetalheImportacaoApi(baixaAutomaticaDetalhe, baixaAutomaticaDetalheId, lote, dataCredito, dataPagamento);

            baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);

            Long numeroBaixasAtual = Optional.ofNullable(lote.getNumeroBaixas()).orElse(0L);
            lote.setNumeroBaixas(numeroBaixasAtual + 1);

            // The key joins entidade, exercício and lote number. Set.add returns false for a key
            // already seen, which turns later items of the same lote into nulls that are then
            // filtered out.
            String chaveLote = buildChaveLote(lote.getId());
            boolean isChaveUnica = lotesUnico.add(chaveLote);

            return isChaveUnica ? itemPixPagoResultado : null;
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Next id for a write-off in the given lote; the shared counter is incremented first, so the
     * first id uses the stored last sequence plus one.
     */
    public static BaixaAutomaticaDetalheId builderBaixaAutomaticaDetalheId(AtomicLong sequencia, PagamentoLote lote) {
        BaixaAutomaticaDetalheId id = new BaixaAutomaticaDetalheId();
        id.setSequenciaArquivo(sequencia.incrementAndGet());
        id.setLote(lote.getId().getLote());
        id.setEntidade(lote.getId().getEntidade());
        id.setExercicio(lote.getId().getExercicio());
        return id;
    }

    /**
     * Links the write-off to the lote and copies the conta, convênio and bank from it, while
     * keeping the dates passed in rather than the lote's.
     */
    public static BaixaAutomaticaDetalhe builderBaixaAutomaticaDetalheImportacaoApi(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, BaixaAutomaticaDetalheId id, PagamentoLote lote, LocalDate dataCredito, LocalDate dataPagamento) {
        baixaAutomaticaDetalhe.setId(id);
        baixaAutomaticaDetalhe.setPagamentoLote(lote);

        baixaAutomaticaDetalhe.setDataCredito(dataCredito);
        baixaAutomaticaDetalhe.setDataPagamento(dataPagamento);
        baixaAutomaticaDetalhe.setContaBancaria(lote.getContaBancaria());
        baixaAutomaticaDetalhe.setConvenio(lote.getConvenio());
        baixaAutomaticaDetalhe.setBanco(lote.getBanco());
        return baixaAutomaticaDetalhe;
    }

    /**
     * Result entry identifying the lote by its full id and by its three parts, plus whether the
     * lookup for it found no open lote.
     */
    public static ImportacaoPixPagoResultadoDTO builderItemResultadoImportacaoApi(PagamentoLote lote, ImportacaoPixPagoResultadoDTO importacaoPixPagoResultadoDTO) {
        ImportacaoPixPagoResultadoDTO itemPixPagoResultado = new ImportacaoPixPagoResultadoDTO();
        itemPixPagoResultado.setDadosLote(lote.getId());
        itemPixPagoResultado.setLote(lote.getId().getLote());
        itemPixPagoResultado.setEntidade(lote.getId().getEntidade());
        itemPixPagoResultado.setExercicio(lote.getId().getExercicio());
        itemPixPagoResultado.setLoteNovo(importacaoPixPagoResultadoDTO.getLoteNovo());
        return itemPixPagoResultado;
    }

    /**
     * Persists the log and its details in a separate transaction; any exception is only logged, so
     * a log failure never changes the outcome or the exception of the import.
     */
    private void saveLog(IntegracaoPixPagoLog integracaoPixPagoLog) {
        try {
            new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoPixPagoLogRepository.save(integracaoPixPagoLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Same matching as createBaixaAutomaticaDetalhe, but for Pix: each pix is tied to a boleto
     * through its txid and becomes an unsaved write-off for the pix value. Skipped and failed pix
     * leave an explained detail in the log and are dropped from the result.
     */
    private List<BaixaAutomaticaDetalhe> processarPixPagos(List<SicoobPixPago> pixPagos, IntegracaoPixPagoLog log) {
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);
        return pixPagos.stream()
                .map(pix -> {
                    IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
                    log.getDetalhes().add(detalhe);
                    try {
                        detalhe.setE2eid(pix.getEndToEndId());
                        // A pix without a txid costs one extra API call, a lookup by end-to-end
                        // id; buscaPorE2E records which route was used.
                        if (isNotBlank(pix.getTxid())) {
                            detalhe.setTxid(pix.getTxid());
                            detalhe.setBuscaPorE2E(false);
                        } else {
                            SicoobPixPago pagamentoByE2E = getPagamentoByE2E(pix.getEndToEndId());
                            detalhe.setTxid(pagamentoByE2E.getTxid());
                            detalhe.setBuscaPorE2E(true);
                        }

                        // The lookup can also return no txid, in which case the pix cannot be tied
                        // to any boleto.
                        if (isBlank(detalhe.getTxid())) {
                            detalhe.setObservacao("Não foi possivel encontrar o Txid do pagamento Pix");
                            return null;
                        }

                        // The lookup uses the txid alone; the convênio is not part of the match.
                        Optional<Bloqueto> boleto = boletoService.findByTxid(detalhe.getTxid());
                        if (boleto.isEmpty()) {
                            detalhe.setObservacao("Boleto não encontrado.");
                            return null;
                        }

                        detalhe.setBoleto(boleto.get().getBloqueto());
                        detalhe.setExercicioboleto(boleto.get().getExercicioBloqueto());
                        detalhe.setEntidade(boleto.get().getEntidade());


                        if (baixaAutomaticaDetalheService.existsByBoleto(boleto.get())) {
                            detalhe.setObservacao("Boleto já importado.");
                            return null;
                        }

                        detalhe.setObservacao("Boleto importado corretamente.");

                        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = new BaixaAutomaticaDetalhe();
                        baixaAutomaticaDetalhe.setBoleto(boleto.get());
                        baixaAutomaticaDetalhe.setNossoNumero(boleto.get().getNossoNumero());
                        baixaAutomaticaDetalhe.setSituacao(ClassificacaoTipoMensagem.IMPORTADO);
                        baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.IMPORTADO.getDescricao());
                        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                        baixaAutomaticaDetalhe.setDataVencimento(boleto.get().getDataVencimento());
                        baixaAutomaticaDetalhe.setDataCreditoArquivo(false);
                        baixaAutomaticaDetalhe.setDataPagamentoArquivo(false);
                        baixaAutomaticaDetalhe.setDiferencaEmValor(false);
                        baixaAutomaticaDetalhe.setDiferencaMaxima(ZERO);
                        baixaAutomaticaDetalhe.setAlterado(false);
                        baixaAutomaticaDetalhe.setDescontoConcedido(false);
                        baixaAutomaticaDetalhe.setCreditoConcedido(false);
                        baixaAutomaticaDetalhe.setValor(ZERO);
                        baixaAutomaticaDetalhe.setValorPago(new BigDecimal(pix.getValor()));
                        baixaAutomaticaDetalhe.setValorPagoPrincipal(new BigDecimal(pix.getValor()));
                        baixaAutomaticaDetalhe.setValorPagoJuros(ZERO);
                        baixaAutomaticaDetalhe.setValorPagoMulta(ZERO);
                        baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.NENHUMA_OPERACAO);

                        // No payment or credit dates are set here; salvarItensGerados takes them
                        // from the lote.
                        return baixaAutomaticaDetalhe;
                    } catch (Exception ex) {
                        detalhe.setMensagemErro(ex.toString());
                        SicoobPixPagoService.log.error("Ocorreu um erro ao processar pix pagos ", ex.getMessage(), ex);

                        return null;
                    }
                }).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Starts a log stamped with the convênio id, the current time, the reference day and the
     * current user; counts and details are filled in by the caller.
     */
    private IntegracaoPixPagoLog buildLog(Convenio convenio, LocalDate dataReferencia) {
        IntegracaoPixPagoLog log = new IntegracaoPixPagoLog();
        log.setConvenio(convenio.getId());
        log.setDataIntegracao(LocalDateTime.now());
        log.setDataReferencia(dataReferencia);
        log.setUsuario(SecurityUtils.getUserName());
        return log;
    }

    /**
     * Returns the convênio's open lote for the day, or creates one, after running the
     * daily-movement check for the entity and date. It also records on resultado whether the lote
     * is new.
     */
    private PagamentoLote getPagamentoLote(Convenio convenio, LocalDate dataReferencia, Long entidade,
            ImportacaoPixPagoResultadoDTO resultado, String nomeArquivo, String observacao) {
        validaMovimentacao(entidade, dataReferencia);
        Optional<PagamentoLote> loteJaExistente =
                pagamentoLoteService.findAbertoByConvenioAndData(convenio, dataReferencia);
        // loteNovo is true exactly when no open lote was found.
        resultado.setLoteNovo(loteJaExistente.isEmpty());
        return loteJaExistente.orElseGet(() -> createPagamentoLote(convenio, entidade, dataReferencia, nomeArquivo, observacao));
    }

    private void validaMovimentacao(Long entidade, LocalDate dataReferencia) {
        MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
        movimentacaoDiariaId.setEntidade(entidade);
        movimentacaoDiariaId.setData(dataReferencia);
        validaDataMovimentacaoService.verificaMovimentacaoDiaria(movimentacaoDiariaId);
    }

    /**
     * Creates and saves an open PIX lote with zero baixas and both movement and credit dates set
     * to the given day. The exercício comes from the context's current year, not from the day, and
     * the lote date is today.
     */
    private PagamentoLote createPagamentoLote(Convenio convenio, Long entidade, LocalDate dataReferencia,
            String nomeArquivo, String observacao) {
        Long exercicio = contextService.getExercicioAtual();
        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);

        PagamentoLote pagamentoLote = new PagamentoLote();
        pagamentoLote.setId(id);
        pagamentoLote.setDataLote(LocalDate.now());
        pagamentoLote.setDataMovimento(dataReferencia);
        pagamentoLote.setDataCredito(dataReferencia);
        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        pagamentoLote.setTipo(TipoPagamentoLote.PIX);
        pagamentoLote.setConvenio(convenio);
        pagamentoLote.setContaBancaria(convenio.getContaBancaria());
        pagamentoLote.setBanco(convenio.getBanco());
        pagamentoLote.setArquivoRetorno(false);
        pagamentoLote.setLoteManual(false);
        pagamentoLote.setNumeroBaixas(0L);
        pagamentoLote.setTipoArquivo(TipoArquivoRetornoPagamento.RETORNO_PIX);
        pagamentoLote.setObservacao(observacao);

        pagamentoLote.setNomeArquivo(nomeArquivo);

        return pagamentoLoteService.save(pagamentoLote, null);
    }

    /**
     * Name for a new Pix lote, combining the reference day with the current clock time. For
     * example, convênio 1234 at 14:07:09 gives importacao_pix_1234_, then the day as yyyyMMdd,
     * then _140709.
     */
    private String getNomeArquivoPixPago(Long convenio, LocalDate dataReferencia) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime dataReferenciaComHoraAtual =
                dataReferencia.atTime(now.getHour(), now.getMinute(), now.getSecond());

        return String.format("importacao_pix_%d_%s", convenio, FORMATO_NOME_ARQUIVO.format(dataReferenciaComHoraAtual));
    }

    /**
     * First page of the daily query; page numbers start at 0.
     */
    private SicoobPixPagoResponse getPixPagos(LocalDate data, Long entidade) {
        return getPixPagos(data, 0, entidade);
    }

    /**
     * Fetches one page of paid pix for the day, using a PIX-operation token with the
     * BOLETO_SICOOB_PIX_CONSULTA_ID client id.
     */
    private SicoobPixPagoResponse getPixPagos(LocalDate data, Integer page, Long entidade) {
        ParametroPix parametroPix = getParametroPixByEntidade(entidade);
        String clientId = getParametro(ParametroGeralEnum.BOLETO_SICOOB_PIX_CONSULTA_ID);
        var url = buildUrlPixPago(data, page);

        DadosTokenSicoob dadosTokenSicoob = DadosTokenSicoob.builder()
                .clientId(clientId)
                .scope(SCOPE_PIX)
                .integracaoTokenOperation(IntegracaoTokenOperation.PIX)
                .build();
        DadosHeaderSicoob dadosHeaderSicoob = autenticacaoSicoobService.builderDadosHeaders(parametroPix, dadosTokenSicoob);

        HttpHeaders headers = autenticacaoSicoobService.builderHeaders(dadosHeaderSicoob);

        log.debug("Buscando os pix pagos na url {}.", url);
        // The exchange sits outside the try, so REST errors reach the caller unwrapped; only
        // mapping errors are wrapped below.
        var body = autenticacaoSicoobService.getRestTemplate(dadosHeaderSicoob.getCertificadoSicoobDTO())
                .exchange(url, HttpMethod.GET, new HttpEntity<>(null, headers), JsonNode.class)
                .getBody();
        try {
            log.debug("Retorno da requisção para buscar pix pagos : {} ", body);

            return objectMapper.treeToValue(body, SicoobPixPagoResponse.class);

        } catch (JsonProcessingException e) {
            log.debug("Erro ao traduzir o retorno do método getPixPagos para String: ", e);
            throw new RuntimeException("Erro ao traduzir o retorno do método getPixPagos para String: ", e);
        }
    }

    /**
     * Queries a whole day in pages of 100: inicio is midnight and fim is 23:59:59 of the same day.
     * Both are written by FORMATO_DATA_HORA_API with a literal Z and no time-zone conversion. For
     * example, page 2 sends paginacao.paginaAtual=2 and paginacao.itensPorPagina=100, with inicio
     * ending in T00%3A00%3A00Z.
     */
    private URI buildUrlPixPago(LocalDate data, Integer pagina) {
        var baseUrl = getParametro(ParametroGeralEnum.BOLETO_SICOOB_API_PIX_CONSULTA);
        return UriComponentsBuilder.fromHttpUrl(baseUrl)
                .path(String.format("/%s", PATH_PIX))
                .queryParam(QUERY_PARAM_PAGINACAO_PAGINA_ATUAL, pagina)
                .queryParam(QUERY_PARAM_PAGINACAO_ITENS_PAGINA, 100)
                .queryParam(QUERY_PARAM_DATA_INICIO, localDateTimeToString(data.atStartOfDay()))
                .queryParam(QUERY_PARAM_DATA_FIM, localDateTimeToString(data.atTime(23, 59, 59)))
                .build(true).toUri();
    }

    /**
     * Reads a general parameter of the tributário module and fails with a REST error of status 500
     * naming the parameter when it is null or empty; whitespace-only text is returned as is.
     */
    private String getParametro(ParametroGeralEnum parametroGeralEnum) {
        try {
            var parametroInformado = parametroGeralService.getParamValueAsString(
                    parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            if (isNull(parametroInformado) || isEmpty(parametroInformado)) {
                throw new ParametroNaoEncontradoException(parametroGeralEnum.getDescricao());
            }
            return parametroInformado;
        } catch (ParametroNaoEncontradoException e) {
            // Converted so that callers receive an exception that carries an HTTP status.
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }

    private String localDateTimeToString(LocalDateTime data) {
        return FORMATO_DATA_HORA_API.format(data);
    }

    /**
     * Handles a webhook payload for the convênio. It refuses the payload when the webhook is
     * explicitly disabled, when Pix is explicitly disabled or when the bank is not Sicoob. It then
     * either builds write-offs in a lote (criarLotePgtPix TRUE) or pays the boleto's parcels
     * directly; the returned log has already been saved by the chosen path.
     */
    @Override
    public IntegracaoPixPagoLog processarPixPagosWebHook(JsonNode pixPagos, Convenio convenio, IntegracaoPixPagoLog log) {
        // Only an explicit FALSE blocks; a null flag passes this check.
        if (Boolean.FALSE.equals(convenio.getWebhookPixAtivo())) {
            throw ConvenioBancoValidationException.webhookNaoAtivo(convenio);
        }

        // A convênio whose utilizaPix is null passes this check as long as its bank is Sicoob.
        if (Boolean.FALSE.equals(convenio.getUtilizaPix()) || !Banco.CODIGO_SICOOB.equals(convenio.getBanco().getId())) {
            throw ConvenioBancoValidationException.bancoNaoPossuiPix(convenio);
        }

        Long entidade = contextService.getEntidadePrincipal();

        List<SicoobPixPago> sicoobPixPagos = SicoobPixPago.to(pixPagos, objectMapper);
        // The reference day comes from the first pix only, so all pix in the payload are booked to
        // that day. An empty payload fails with EloValidationException before anything is saved.
        LocalDate dataReferencia = getDataReferencia(sicoobPixPagos);
        log.setDataReferencia(dataReferencia);
        log.setQuantidadeRegistros(sicoobPixPagos.size());
        List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes = new ArrayList<>();

        // A null criarLotePgtPix takes the direct-payment path.
        if (Boolean.TRUE.equals(convenio.getCriarLotePgtPix())) {
            processarLotePagamentoPix(convenio, log, baixaAutomaticaDetalhes,
                    sicoobPixPagos, dataReferencia, entidade);
        } else {
            processarPixPago(sicoobPixPagos, log);
        }

        return log;
    }

    /**
     * Resolves a webhook pix to its boleto by txid, asking the API by end-to-end id when the txid
     * is blank, and fills the log detail with the route used and the boleto keys. Returns null
     * with an observation when no txid or no boleto is found.
     */
    private Bloqueto getBloqueto(SicoobPixPago pix, IntegracaoPixPagoDetalhe detalhe) {
        detalhe.setE2eid(pix.getEndToEndId());
        if (isNotBlank(pix.getTxid())) {
            detalhe.setTxid(pix.getTxid());
            detalhe.setBuscaPorE2E(false);
        } else {
            SicoobPixPago pagamentoByE2E = getPagamentoByE2E(pix.getEndToEndId());
            detalhe.setTxid(pagamentoByE2E.getTxid());
            detalhe.setBuscaPorE2E(true);
        }

        if (isBlank(detalhe.getTxid())) {
            detalhe.setObservacao("Não foi possivel encontrar o Txid do pagamento Pix");
            return null;
        }

        var bloqueto = boletoService.findByTxid(detalhe.getTxid());
        if (bloqueto.isEmpty()) {
            detalhe.setObservacao("Não foi possivel encontrar o boleto com o Txid informado");
            return null;
        }

        detalhe.setBoleto(bloqueto.get().getBloqueto());
        detalhe.setExercicioboleto(bloqueto.get().getExercicioBloqueto());
        detalhe.setEntidade(bloqueto.get().getEntidade());

        return bloqueto.get();
    }

    /**
     * Batch path for webhook pix: builds write-offs the way importarPixPago does for one page and
     * stores them in the convênio's open lote for the reference day. The result DTO passed to
     * getPagamentoLote is discarded, so whether the lote is new is not reported.
     */
    private void processarLotePagamentoPix(Convenio convenio, IntegracaoPixPagoLog log, List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes,
        List<SicoobPixPago> sicoobPixPagos, LocalDate dataReferencia, Long entidade) {
        try {
            baixaAutomaticaDetalhes.addAll(processarPixPagos(sicoobPixPagos, log));

            if (!baixaAutomaticaDetalhes.isEmpty()) {
                PagamentoLote lote = getPagamentoLote(convenio, dataReferencia, entidade,
                        new ImportacaoPixPagoResultadoDTO(), getNomeArquivoPixPago(convenio.getConvenio(), dataReferencia), OBSEVACAO_LOTE_PIX);

                AtomicLong sequencia =
                        new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
                salvarItensGerados(baixaAutomaticaDetalhes, lote, sequencia);

                // The count of generated write-offs is set only when there is at least one.
                log.setQuantidadeBaixasGeradas(baixaAutomaticaDetalhes.size());
            }
        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);

            throw e;
        } finally {
            saveLog(log);
        }
    }

    /**
     * Flips the webhook registration: an inactive or null flag registers the webhook, and a TRUE
     * flag removes it. Credentials come from the convênio's own entity, and this method does not
     * change webhookPixAtivo itself.
     */
    @Override
    public void togglePixBoletoPagoWebhook(Convenio convenio) {
        ParametroPix parametroPix = getParametroPixByEntidade(convenio.getEntidade());
        String clientId = getParametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_CLIENTID);

        boolean status = !Boolean.TRUE.equals(convenio.getWebhookPixAtivo());

        if (status) {
            activatePixWebhook(convenio, parametroPix, clientId);
        } else {
            deactivatePixWebhook(convenio, parametroPix, clientId);
        }
    }

    /**
     * Direct path for webhook pix: for each matched boleto, every distinct parcel behind its
     * debits goes through pagarParcelaWebHookPix. There is no per-pix catch, so the first failure
     * stops the remaining pix and is written to the log and rethrown. Pix handled before it have
     * already been sent to pagarParcelaWebHookPix.
     */
    private void processarPixPago(List<SicoobPixPago> sicoobPixPagos, IntegracaoPixPagoLog log) {
        try {
            sicoobPixPagos.forEach(pix -> {

                IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
                log.getDetalhes().add(detalhe);
                Bloqueto bloqueto = getBloqueto(pix, detalhe);
                if (Objects.isNull(bloqueto)) {
                    return;
                }

                // A boleto can carry several debits of the same parcel, and distinct limits each
                // parcel to one call: debits pointing to parcels A, A and B give two calls.
                bloqueto.getDebitos().stream()
                        .map(BoletoDebito::getId)
                        .map(BoletoDebitoID::getDebitoParcelaTributo)
                        .map(DebitoParcelaTributo::getDebitoParcela)
                        .distinct()
                        .forEach(debitoParcelaService::pagarParcelaWebHookPix);
            });
        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);

            throw e;
        } finally {
            saveLog(log);
        }
    }

    /**
     * Fetches one pix by end-to-end id from the consultation API with a PIX token and the context
     * entity's credentials, and maps the body straight to SicoobPixPago.
     */
    public SicoobPixPago getPagamentoByE2E(String endToendIdentification) {
        var baseUrl = getParametro(ParametroGeralEnum.BOLETO_SICOOB_API_PIX_CONSULTA);
        // Built as plain text and passed to the String overload of exchange, which treats it as a
        // URI template and encodes it.
        String url = String.format("%s/%s/%s", baseUrl, PATH_PIX, endToendIdentification);

        Long entidade = contextService.getEntidadePrincipal();

        ParametroPix parametroPix = getParametroPixByEntidade(entidade);
        var clientId = getParametro(ParametroGeralEnum.BOLETO_SICOOB_PIX_CONSULTA_ID);

        DadosTokenSicoob dadosTokenSicoob = DadosTokenSicoob.builder()
                .clientId(clientId)
                .scope(SCOPE_PIX)
                .integracaoTokenOperation(IntegracaoTokenOperation.PIX)
                .build();

        DadosHeaderSicoob dadosHeaderSicoob = autenticacaoSicoobService.builderDadosHeaders(parametroPix, dadosTokenSicoob);

        HttpHeaders headers = autenticacaoSicoobService.builderHeaders(dadosHeaderSicoob);

        SicoobPixPago response = autenticacaoSicoobService.getRestTemplate(dadosHeaderSicoob.getCertificadoSicoobDTO())
                .exchange(url, HttpMethod.GET, new HttpEntity<>(null, headers), SicoobPixPago.class).getBody();
        return response;
    }

    /**
     * Takes the date part of the first pix's horario, which must match
     * yyyy-MM-dd'T'HH:mm:ss.SSS'Z' with exactly three fraction digits; any other shape throws
     * DateTimeParseException. The Z is matched literally, so the day is not shifted by time zone.
     */
    private LocalDate getDataReferencia(List<SicoobPixPago> sicoobPixPagos) {
        var formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        return LocalDate.parse(
                sicoobPixPagos.stream().findFirst().map(SicoobPixPago::getHorario).orElseThrow(() -> new EloValidationException("Não foi encontrado data do pix")),
                formatter);
    }

    /**
     * Credentials and certificate settings for an entity, used by every outbound call here.
     */
    public ParametroPix getParametroPixByEntidade(Long entidade) {
        return parametroPixRepository.getByEntidade(entidade);
    }

    /**
     * Webhook endpoint for the convênio's Pix key; unlike the other URLs, it is built without the
     * already-encoded flag.
     */
    private URI buildWebhookURI(Convenio convenio) {
        var baseUrl = getParametro(ParametroGeralEnum.BOLETO_SICOOB_API_PIX_WEBHOOK);
        return UriComponentsBuilder.fromHttpUrl(baseUrl)
                .path("/" + convenio.getChavePix())
                .build().toUri();
    }

    /**
     * Registers the callback URL with a PUT. The URL is the application's current address plus
     * /api/integracao-boleto/{convênio id}/webhook/pix, and errors propagate to the caller.
     */
    private void activatePixWebhook(Convenio convenio, ParametroPix parametroPix, String clientId) {
        DadosTokenSicoob dadosTokenSicoob = DadosTokenSicoob.builder()
                .clientId(clientId)
                .scope(SCOPE_PIX)
                .integracaoTokenOperation(IntegracaoTokenOperation.PIX)
                .build();

        DadosHeaderSicoob dadosHeaderSicoob = autenticacaoSicoobService.builderDadosHeaders(parametroPix, dadosTokenSicoob);

        HttpHeaders headers = autenticacaoSicoobService.builderHeaders(dadosHeaderSicoob);

        HashMap<String, String> body = new HashMap<>();
        body.put(BODY_URL_WEB_HOOK, String.format("%s/api/integracao-boleto/%d/webhook/pix", AmbienteUtils.getCurrentURL(environment), convenio.getId()));

        autenticacaoSicoobService.getRestTemplate(dadosHeaderSicoob.getCertificadoSicoobDTO())
                .exchange(buildWebhookURI(convenio), HttpMethod.PUT, new HttpEntity<>(body, headers), SicoobPixPagoResponse.class);
    }

    /**
     * Uses the same token setup as activation; the DELETE response body is not used.
     */
    private void deactivatePixWebhook(Convenio convenio, ParametroPix parametroPix, String clientId) {
        DadosTokenSicoob dadosTokenSicoob = DadosTokenSicoob.builder()
                .clientId(clientId)
                .scope(SCOPE_PIX)
                .integracaoTokenOperation(IntegracaoTokenOperation.PIX)
                .build();

        DadosHeaderSicoob dadosHeaderSicoob = autenticacaoSicoobService.builderDadosHeaders(parametroPix, dadosTokenSicoob);

        HttpHeaders headers = autenticacaoSicoobService.builderHeaders(dadosHeaderSicoob);

        try {
            autenticacaoSicoobService.getRestTemplate(dadosHeaderSicoob.getCertificadoSicoobDTO())
                    .exchange(buildWebhookURI(convenio), HttpMethod.DELETE, new HttpEntity<>(null, headers), SicoobPixPagoResponse.class);
        } catch (Exception ignore) {
            // Falhas na remoção do webhook são ignoradas.
        }
    }


    /**
     * The request URL carries no query string; the convênio and day travel in the POST body.
     */
    private URI buildUrlSolicitacaoPagamentos() {
        UriComponentsBuilder uri = builderUrlSolicitacao();
        return uri.build(true).toUri();
    }

    /**
     * Download URL for one file of a solicitação. The name of the contract parameter follows the
     * version of baseUrl: for version 2 the query starts with numeroContrato, otherwise with
     * numeroCliente.
     */
    private URI builderUrlArquivoSolicitacaoPagamento(String numeroContrato, Long codigoSolicitacao, Long idArquivo, String baseUrl) {
        UriComponentsBuilder uriDownload = builderUrlMovimentacaoDownload();
        boolean isApiV2 = autenticacaoSicoobService.isApiV2(baseUrl);
        return uriDownload
                .queryParam(isApiV2 ? NUMERO_CONTRATO_MOVIMENTACAO : NUMERO_CLIENTE_MOVIMENTACAO, numeroContrato)
                .queryParam(CODIGO_SOLICITACAO_MOVIMENTACAO, codigoSolicitacao)
                .queryParam(ID_ARQUIVO_SOLICITACAO, idArquivo)
                .build(true).toUri();
    }

    /**
     * Reads the REGPIX base URL again and appends the download path of its version.
     */
    private UriComponentsBuilder builderUrlMovimentacaoDownload() {
        var baseUrl = getParametro(ParametroGeralEnum.BOLETO_SICOOB_API_REGPIX_URL);
        boolean isApiV2 = autenticacaoSicoobService.isApiV2(baseUrl);
        String urlMovimentacao = URL_BOLETO_MOVIMENTACAO_DOWNLOAD_V2;
        if (!isApiV2) {
            urlMovimentacao = URL_BOLETO_MOVIMENTACAO_DOWNLOAD_V3;
        }
        return UriComponentsBuilder.fromHttpUrl(baseUrl).path(urlMovimentacao);
    }

    /**
     * Reads the REGPIX base URL and appends the movement path of its version; used by both the
     * request and the status consultation.
     */
    private UriComponentsBuilder builderUrlSolicitacao() {
        var baseUrl = getParametro(ParametroGeralEnum.BOLETO_SICOOB_API_REGPIX_URL);
        boolean isApiV2 = autenticacaoSicoobService.isApiV2(baseUrl);
        String urlMovimentacao = URL_BOLETO_MOVIMENTACAO_V2;
        if (!isApiV2) {
            urlMovimentacao = URL_BOLETO_MOVIMENTACAO_V3;
        }
        return UriComponentsBuilder.fromHttpUrl(baseUrl).path(urlMovimentacao);
    }

    /**
     * Example: entidade 1, exercício 10 and lote 5 give the key 1:10:5.
     */
    private String buildChaveLote(PagamentoLoteId id) {
        return id.getEntidade() + ":" + id.getExercicio() + ":" + id.getLote();
    }

    /**
     * Turns a movement-file date into a LocalDate. Null, empty or blank text gives empty, and
     * non-blank text must be an ISO date-time with an offset. The date is taken in the text's own
     * offset, so a value ending in T23:30:00-03:00 keeps that day even though it is already the
     * next day in UTC.
     */
    public static Optional<LocalDate> parseLocalDate(String data) {
        return Optional.ofNullable(data)
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .flatMap(SicoobPixPagoService::converterDataTime)
                .map(OffsetDateTime::toLocalDate);
    }

    /**
     * Parse failures become an empty Optional, so a bad date leaves the field unset instead of
     * failing the item.
     */
    private static Optional<OffsetDateTime> converterDataTime(String dateTime) {
        try {
            return Optional.of(OffsetDateTime.parse(dateTime));
        } catch (DateTimeParseException e) {
            return Optional.empty();
        }
    }
}
