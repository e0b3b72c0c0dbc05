/*
 * Exposes parcelamento (instalment agreement) operations by calling a remote HTTP service: listing
 * debts that can be split, simulating, generating, settling contracts and printing boletos and
 * carnês. Each remote call follows one pattern: get authorization headers, resolve the base URL
 * with getUrlWsAise, POST a DTO through RestTemplate and turn any RestClientException into an
 * EloValidationException. Before a request is sent, local validation against the stored
 * ParamParcelamento rules runs and often changes the same DTO, for example filling in the entry
 * value. So the order of calls matters. Generation also writes local records afterwards (contract
 * file, process data, service history) and can run as a tracked asynchronous task with
 * notifications.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.config.HttpEntityFactory;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.parcelamento.FormaCobrancaJurosParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoEntrada;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoEntradaId;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoValorMinimo;
import br.com.ralronex.tributos.domain.parcelamento.ParamTabelaPercentualEntrada;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.parcelamento.AiseDebitoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.AiseParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.BuscarNumeroParcelasImpressaoBoletoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ImpressaoBoletoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.NumeroParcelasImpressaoBoletoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelaParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoPassivelQuitacaoDTO;
import br.com.ralronex.tributos.dto.parcelamento.RequestParcelamentoPassivelQuitacaoDTO;
import br.com.ralronex.tributos.dto.parcelamento.RequestSimularQuitarContratoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ResumoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimulacaoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimulacaoParcelamentoRequestDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimularQuitarContratoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ValorEntradaDTO;
import br.com.ralronex.tributos.enums.TipoAcaoAtendimento;
import br.com.ralronex.tributos.exception.GeracaoParcelamentoException;
import br.com.ralronex.tributos.exception.ImpressaoBoletoParcelamentoException;
import br.com.ralronex.tributos.exception.SimulacaoParcelamentoException;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.DiaUtilService;
import br.com.ralronex.tributos.service.DocumentoItemDividaAtivaService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.GeraLivroDividaAtivaService;
import br.com.ralronex.tributos.service.HistoricoAtendimentoService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ParamParcelamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.ParcelamentoService;
import br.com.ralronex.tributos.service.ProtestoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.ws.AiseParcelamentoService;
import br.com.ralronex.tributos.util.CalculoValoresConstants;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.ws.rest.dto.ParamDebitosPassiveisParcelamentoDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.jsonwebtoken.lang.Assert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Profiles;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Spring service whose collaborators are injected through the Lombok-generated constructor over
 * the final fields; it holds no mutable state of its own, so all per-call data travels in the DTOs
 * passed between its methods.
 */
@Service
@RequiredArgsConstructor
public class AiseParcelamentoServiceRest implements AiseParcelamentoService {

    /**
     * Upper bound on the parcel count offered for boleto printing when the
     * VALIDACAO_EMISSAO_BLOQUETO_REPARC parameter is "S"; getNumeroParcelaImpressaoBoleto takes
     * the minimum of this and the remote count, so 10 open parcels become 6 and 4 stay 4.
     */
    private static final Integer NUMERO_PADRAO_PARCELAS_IMPRESSAO = 6;
    /**
     * Hard ceiling on how many parcels one boleto print request may ask for, checked only when the
     * VALIDACAO_EMISSAO_BLOQUETO_REPARC parameter is "S"; a request for 13 parcels then fails with
     * BAD_REQUEST.
     */
    private static final Integer LIMITE_PARCELAS_IMPRESSAO_BOLETO = 12;
    private static final Logger LOGGER = LoggerFactory.getLogger(AiseParcelamentoServiceRest.class);
    /**
     * Added to the highest past parcelamento count of the selected debts so the entry-percentage
     * table is looked up for the agreement being created now: debts with 2 earlier agreements read
     * the row for 3.
     */
    private static final Integer PARCELAMENTO_ATUAL = 1;
    /**
     * Parcel number skipped by validarTabelaValoresMinimos when the debts were already parcelled,
     * so only parcels from 2 onward must reach the minimum parcel value.
     */
    private static final Long PRIMEIRA_PARCELA = 1L;
    /**
     * Parcel count used by imprimirCarne when parcelamentoService.podeImprimirCarneCompleto says
     * the full carnê may not be printed, limiting the output to a single boleto.
     */
    private static final Integer QUANTIDADE_PARCELA_PERMITIDA = 1;
    private final RestTemplate restTemplate;
    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final TributosProperties tributosProperties;
    private final ParamParcelamentoService paramParcelamentoService;
    private final ParcelamentoService parcelamentoService;
    private final ParametroGeralService parametroGeralService;
    private final FormaPagamentoService formaPagamentoService;
    private final ContextService contextService;
    private final ConfigurableEnvironment environment;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoService notificacaoService;
    private final ObjectMapper objectMapper;
    private final HistoricoAtendimentoService historicoAtendimentoService;
    private final GeraLivroDividaAtivaService geraLivroDividaAtivaService;
    private final AiseUrlParcelamentoResolver aiseUrlParcelamentoResolver;
    private final DebitoService debitoService;
    private final DiaUtilService diaUtilService;

    private final DocumentoItemDividaAtivaService documentoItemDividaAtivaService;
    private final ProtestoService protestoService;

    @Override
    public List<AiseDebitoParcelamentoDTO> findDebitosPassiveisParcelamento(final ParamDebitosPassiveisParcelamentoDTO param) {
        try {
            final HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();
            final String url = this.getUrlWsAise(headers, "/datasnap/rest/tparcelamentos/DebitosPassiveisParcelamento");
            createLogRequestIntegracaoAise(url, param);
            final List<AiseDebitoParcelamentoDTO> debitos = restTemplate.exchange(
                    url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(param, headers),
                    new ParameterizedTypeReference<List<AiseDebitoParcelamentoDTO>>() {
                    }).getBody();
            createLogResponseIntegracaoAise(url, debitos);
            // Sorts the list in place by exercicio, then guia de recolhimento, then subdívida, so
            // callers get a stable order that does not depend on the remote response order.
            debitos.sort(Comparator.comparing(AiseDebitoParcelamentoDTO::getExercicio)
                    .thenComparing(AiseDebitoParcelamentoDTO::getGuiaRecolhimento)
                    .thenComparing(AiseDebitoParcelamentoDTO::getSubDivida));

            final ParamParcelamento paramParcelamento = paramParcelamentoService.findOne(param.getIdParametroParcelamento().longValue());
            // True when at least one of the parameter's per-parcel discount rows grants the
            // discount on payment; the same value is then copied onto every debt.
            final Boolean concedeDescontoNoPagamento = paramParcelamento.getDescontosPorParcela().stream()
                    .anyMatch(desconto -> Boolean.TRUE.equals(desconto.getConcedeDescontoNoPagamento()));

            // distinct() is needed because Collectors.toMap below throws IllegalStateException on
            // duplicate keys, and the remote list can repeat a debt id across sub-debts.
            List<Long> idDebitos = debitos.stream().map(AiseDebitoParcelamentoDTO::getIdDebito).distinct().collect(Collectors.toList());
            // A null maximum is read as 0, which getDebitoUltrapassaQuantidadeParcelamento treats
            // as "no limit".
            Long quantidadeMaximaParcelamento = Optional.ofNullable(paramParcelamento.getQuantidadeMaximaParcelamento()).orElse(0L);

            // One lookup per distinct debt: a debt maps to true when an active reversal (estorno)
            // exists whose destination is that debt.
            Map<Long, Boolean> estornoAtivoMap = idDebitos.stream()
                    .collect(Collectors.toMap(
                            idDebito -> idDebito,
                            idDebito -> parcelamentoService.findByEstornoAtivoByDebitoDestinoId(idDebito).isPresent()
                    ));

            debitos.forEach(it -> {
                // agruparValores runs first on each debt so the values are grouped before the
                // flags are set on it.
                it.agruparValores();
                it.setConcedeDescontoNoPagamento(concedeDescontoNoPagamento);
                // getOrDefault guards debts whose id was not a key; every id came from this same
                // list, so in practice each one finds its entry.
                it.setOriundoEstornoContrato(estornoAtivoMap.getOrDefault(it.getIdDebito(), false));
                // The count of earlier parcelamentos for the debt comes from DebitoService, which
                // also receives the configured maximum; the result is stored on the DTO and
                // compared with that maximum.
                var quantidadeParcelamento = findQuantidadeParcelamentoByIdDebito(it, quantidadeMaximaParcelamento);
                var ultrapassaQuantidadeParcelamento = getDebitoUltrapassaQuantidadeParcelamento(quantidadeParcelamento, quantidadeMaximaParcelamento);
                it.setUltrapassaQuantidadeParcelamento(ultrapassaQuantidadeParcelamento);
                it.setQuantidadeParcelamento(quantidadeParcelamento);
            });

            return debitos;
        } catch (RestClientException e) {
            throw new EloValidationException(e.getMessage());
        }
    }

    private Long findQuantidadeParcelamentoByIdDebito(AiseDebitoParcelamentoDTO debito, Long quantidadeMaximaParcelamento) {
        return debitoService.findQuantidadeParcelamentoByIdDebito(debito.getIdDebito(), quantidadeMaximaParcelamento);
    }

    /**
     * Decides whether a debt has reached its parcelamento limit. A maximum of zero or less means
     * unlimited and always yields false; otherwise the count must be at least the maximum: with a
     * maximum of 3, a count of 3 returns true and a count of 2 returns false.
     */
    private Boolean getDebitoUltrapassaQuantidadeParcelamento(Long quantidadeParcelamento, Long quantidadeMaximaParcelamento) {
        if (quantidadeMaximaParcelamento <= 0) {
            return Boolean.FALSE;
        }

        return quantidadeParcelamento >= quantidadeMaximaParcelamento;
    }

    @Override
    public SimulacaoParcelamentoDTO simularParcelamento(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO) {
        validaParcelamento(simulacaoParcelamentoDTO);
        return this.internalSimularParcelamento(simulacaoParcelamentoDTO);
    }

    /**
     * Copies each debt's id onto every one of its parcelaReceita entries so the parcel rows can be
     * traced back to their debt once the response leaves this class.
     */
    private void atualizarReferenciaDebitoParcela(AiseParcelamentoDTO parcelamentoDTO) {
        parcelamentoDTO.getDebitos()
                .forEach(aiseDebitoDTO ->
                        aiseDebitoDTO.getParcelaReceita()
                                .forEach(it -> it.setIdDebito(aiseDebitoDTO.getIdDebito())));
    }

    /**
     * Shared by simularParcelamento and getSimulacoesCidadao; it runs no validation itself, so
     * callers must validate before calling.
     */
    private SimulacaoParcelamentoDTO internalSimularParcelamento(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO) {
        try {
            final HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();
            final String url = this.getUrlWsAise(headers, "/datasnap/rest/tparcelamentos/simularparcelamento");
            LOGGER.debug("URL WS aise simulação parcelamento: {}", url);
            createLogRequestIntegracaoAise(url, simulacaoParcelamentoDTO);
            final AiseParcelamentoDTO parcelamentoDTO = restTemplate.exchange(
                    url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(simulacaoParcelamentoDTO, headers), AiseParcelamentoDTO.class).getBody();
            createLogResponseIntegracaoAise(url, parcelamentoDTO);
            atualizarReferenciaDebitoParcela(parcelamentoDTO);

            // Reloads the parameter by id to find whether any discount row grants the discount on
            // payment; this flag is set on every simulated debt after its values are grouped.
            final Boolean concedeDescontoNoPagamento = paramParcelamentoService
                    .findOne(simulacaoParcelamentoDTO.getIdParametroParcelamento().longValue()).getDescontosPorParcela().stream()
                    .anyMatch(desconto -> Boolean.TRUE.equals(desconto.getConcedeDescontoNoPagamento()));

            parcelamentoDTO.getDebitos().forEach(it -> {
                it.agruparValores();
                it.setConcedeDescontoNoPagamento(concedeDescontoNoPagamento);
            });

            // SimulacaoParcelamentoDTO.from receives the configured HMAC secret, and
            // gerarParcelamento later checks verificaIntegridadeSimulacao with the same secret, so
            // a simulation result changed between simulate and generate is rejected.
            return SimulacaoParcelamentoDTO.from(parcelamentoDTO, simulacaoParcelamentoDTO, tributosProperties.getParcelamento().getHmacSecret());
        } catch (RestClientException e) {
            throw new EloValidationException(e.getMessage());
        }
    }

    @Override
    public ResumoParcelamentoDTO gerarParcelamento(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO, UserSecurityDTO userSecurityDTO) throws JsonProcessingException {
        // Refuses with BAD_REQUEST when the simulation does not verify against the HMAC secret,
        // asking the user to simulate again.
        if (!simulacaoParcelamentoDTO.verificaIntegridadeSimulacao(tributosProperties.getParcelamento().getHmacSecret())) {
            throw new GeracaoParcelamentoException(
                    HttpStatus.BAD_REQUEST,
                    "Não foi possível gravar o parcelamento, faça novamente a simulação!");
        }

        validaValorMinimoParametrizadoParaParcelamento(simulacaoParcelamentoDTO);

        // Under the "onpremise" Spring profile the request is always flagged to execute the
        // movement; other profiles keep whatever value the caller sent.
        if (environment.acceptsProfiles(Profiles.of("onpremise"))) {
            simulacaoParcelamentoDTO.setExecutaMovimentacao(true);
        }
        var paramParcelamento = paramParcelamentoService.findOne(simulacaoParcelamentoDTO.getIdParametroParcelamento());
        validaParcelasEmCDA(simulacaoParcelamentoDTO, paramParcelamento);
        protestoService.validaDebitoProtestadoByDebitos(simulacaoParcelamentoDTO.getDebitos());
        // Debts in exercício are inscribed into dívida ativa before the remote call only when the
        // parameter's inscreveDebitosDa is true and the simulation reports debts both in exercício
        // and in DA.
        if (Objects.nonNull(paramParcelamento.getInscreveDebitosDa()) &&
                paramParcelamento.getInscreveDebitosDa().equals(Boolean.TRUE) &&
                simulacaoParcelamentoDTO.getPossuiDebitosEmExercicioEDa().equals(Boolean.TRUE))
            geraLivroDividaAtivaService.inscreveDebitosDeParcelamentoEmDa(simulacaoParcelamentoDTO);

        try {
            final HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();
            // The username is sent in the "usuario-aise" header; it is set before getUrlWsAise
            // because the resolver receives this same headers object, so both changes go out with
            // the request.
            headers.set("usuario-aise", userSecurityDTO.getPreferredUsername());
            final String url = this.getUrlWsAise(headers, "/datasnap/rest/tparcelamentos/gerarparcelamento");
            createLogRequestIntegracaoAise(url, simulacaoParcelamentoDTO);
            final AiseParcelamentoDTO parcelamentoDTO = restTemplate.exchange(
                    url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(simulacaoParcelamentoDTO, headers), AiseParcelamentoDTO.class).getBody();

            createLogResponseIntegracaoAise(url, parcelamentoDTO);
            // These steps run after the remote contract exists, because each looks up the new
            // Parcelamento by the id the response returns.
            saveArquivoContratoParcelamento(simulacaoParcelamentoDTO, parcelamentoDTO);
            saveProcesso(simulacaoParcelamentoDTO, parcelamentoDTO);
            atualizarReferenciaDebitoParcela(parcelamentoDTO);
            this.historicoAtendimentoService.createHistoricoAtendimento(
                    String.format("Gerado parcelamento %s/%s", parcelamentoDTO.getNumeroContrato(), parcelamentoDTO.getAnoContrato()),
                    TipoAcaoAtendimento.GERACAO_PARCELAMENTO,
                    simulacaoParcelamentoDTO.getHeaderAtendimento()
            );

            return ResumoParcelamentoDTO.from(parcelamentoDTO);
        } catch (RestClientException e) {
            throw new EloValidationException(e.getMessage());
        }
    }

    /**
     * Entry point for generation in the background: it registers a task execution keyed by the
     * simulation and sends a STARTED notification. It then hands off to
     * generateParcelamentoAssincrono, which reports the result through the same notification id.
     */
    @Transactional
    @Async
    @Override
    public void createGeracaoParcelamentoAssincrono(SimulacaoParcelamentoDTO param, UserSecurityDTO userSecurityDTO) {
        LOGGER.debug("Criação da tarefa GERACAO_PARCELAMENTO_ASSINCROCNO para o parcelamento tipo cadastro:{}, cadastro geral:{}, data Contrato: {}]",
                param.getTipoCadastro(), param.getCadastroGeral(), param.getDataParcelamento());

        TarefaAssincronaExecucao execucao = tarefaAssincronaService.createTarefaAssincronaGeracaoParcelamento(SimulacaoParcelamentoDTO.getChaveParcelamentoAssincrono(param));

        Long tarefa = execucao.getTarefaAssincrona().getId();

        // The Optional UUID returned here is passed to the later COMPLETED or FAILED sends so
        // those updates refer to this first notification.
        Optional<UUID> notificacaoId = notificacaoService.send("Geração Parcelamento Assíncrono",
                String.format("Iniciando a geração do parcelamento %s", tarefa),
                execucao.getTarefaAssincrona(),
                Optional.empty(),
                userSecurityDTO,
                NotificationStatus.STARTED);

        generateParcelamentoAssincrono(param, userSecurityDTO, execucao, tarefa, notificacaoId);
    }

    /**
     * Runs gerarParcelamento and closes the task: on success the execution is finalized, a
     * COMPLETED notification is sent and automatic carnê generation is attempted. Any Exception,
     * including one thrown by the carnê step after finalization, marks the execution with the
     * error message and sends FAILED.
     */
    private void generateParcelamentoAssincrono(SimulacaoParcelamentoDTO param, UserSecurityDTO userSecurityDTO, TarefaAssincronaExecucao execucao, Long tarefa, Optional<UUID> notificacaoId) {
        try {
            LOGGER.debug("Iniciando Geração do parcelamento [tipo cadastro:{}, cadastro geral:{}, data Contrato: {}]",
                    param.getTipoCadastro(), param.getCadastroGeral(), param.getDataParcelamento());
            ResumoParcelamentoDTO resumoParcelamentoDTO = gerarParcelamento(param, userSecurityDTO);
            LOGGER.debug("Finalizada com sucesso a Geração do parcelamento da tarefa {}", tarefa);
            tarefaAssincronaService.finalizarExecucao(execucao);
            notificacaoService.send("Geração Parcelamento Assíncrono",
                    String.format("Finalizada com sucesso a Geração do parcelamento da tarefa %s.", tarefa),
                    execucao.getTarefaAssincrona(),
                    notificacaoId,
                    userSecurityDTO,
                    NotificationStatus.COMPLETED);

            generateImpressaoCarne(resumoParcelamentoDTO);
        } catch (Exception exception) {
            LOGGER.error("Ocorreu um erro na Geração do parcelamento da tarefa {}", tarefa);
            tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());
            notificacaoService.send("Geração Parcelamento Assíncrono",
                    String.format("Ocorreu um erro na Geração do parcelamento da tarefa %s", tarefa),
                    execucao.getTarefaAssincrona(),
                    notificacaoId,
                    userSecurityDTO,
                    NotificationStatus.FAILED);
        }
    }

    /**
     * Prints the carnê right after generation only when all four conditions hold: the summary has
     * an id, both the GERACAO_CARNEPARCELAMENTO_OXY and GERA_CARNE_PARCELAMENTO_AUTO general
     * parameters read true, and the summary's parcel number is above 15.
     */
    private void generateImpressaoCarne(ResumoParcelamentoDTO resumoParcelamentoDTO) {
        if (Objects.nonNull(resumoParcelamentoDTO.getIdParcelamento()) &&
                Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.GERACAO_CARNEPARCELAMENTO_OXY)) &&
                Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.GERA_CARNE_PARCELAMENTO_AUTO)) &&
                resumoParcelamentoDTO.getNumeroParcela() > 15) {
            LOGGER.debug("Iniciado geração do carne de parcelamento com idparcelamento {}", resumoParcelamentoDTO.getIdParcelamento());
            parcelamentoService.gerarOuImprimirBoleto(resumoParcelamentoDTO.getIdParcelamento(), true);
        }
    }

    /**
     * Uploads the contract document for the new parcelamento only when the simulation carries a
     * tenant and the remote response is not null; otherwise nothing is stored.
     */
    private void saveArquivoContratoParcelamento(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO,
                                                 AiseParcelamentoDTO parcelamentoDTO) {
        if (Objects.nonNull(simulacaoParcelamentoDTO.getTenant()) && Objects.nonNull(parcelamentoDTO)) {
            var parcelamento = this.parcelamentoService.findOne(parcelamentoDTO.getIdParcelamento());
            this.parcelamentoService.uploadContratoParcelamento(simulacaoParcelamentoDTO.getTenant(), parcelamento);
        }
    }

    /**
     * By operator precedence the update runs when the response exists and a process number or year
     * was given, or whenever processoSei is set. The stored parcelamento is then overwritten with
     * all three process fields from the simulation, nulls included.
     */
    private void saveProcesso(SimulacaoParcelamentoDTO simulacao, AiseParcelamentoDTO aiseParcelamento) {
        if (Objects.nonNull(aiseParcelamento) && (Objects.nonNull(simulacao.getNumeroProcesso()) || Objects.nonNull(simulacao.getAnoProcesso())) || Objects.nonNull(simulacao.getProcessoSei())) {
            var parcelamento = this.parcelamentoService.findOne(aiseParcelamento.getIdParcelamento());
            parcelamento.setNumeroProcesso(simulacao.getNumeroProcesso());
            parcelamento.setAnoProcesso(simulacao.getAnoProcesso());
            parcelamento.setProcessoSei(simulacao.getProcessoSei());
            this.parcelamentoService.save(parcelamento, null);
        }
    }

    private void validaParcelamento(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO) {
        final ParamParcelamento parametro = paramParcelamentoService.findOne(simulacaoParcelamentoDTO.getIdParametroParcelamento());
        validaParcelamento(simulacaoParcelamentoDTO, parametro);
    }

    /**
     * Ordered set of simulation checks, each throwing on the first problem: the entry date must
     * not be before the parcelamento date (equal dates pass), then minimum total, entry value,
     * parcel count, partial-CDA selection and protested debts. validaEntradaParcelamento can
     * change valorEntrada on the DTO, so later checks and the remote call see the adjusted value.
     */
    public void validaParcelamento(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO, ParamParcelamento parametro) {
        if (simulacaoParcelamentoDTO.getDataEntrada().isBefore(simulacaoParcelamentoDTO.getDataParcelamento())) {
            throw new SimulacaoParcelamentoException(HttpStatus.BAD_REQUEST, "A data de entrada deve ser maior ou igual a data do parcelamento.");
        }
        validaValorMinimoParametrizadoParaParcelamento(simulacaoParcelamentoDTO, parametro);

        validaEntradaParcelamento(simulacaoParcelamentoDTO, parametro);
        validaParcelasParcelamento(simulacaoParcelamentoDTO, parametro);

        validaParcelasEmCDA(simulacaoParcelamentoDTO, parametro);

        protestoService.validaDebitoProtestadoByDebitos(simulacaoParcelamentoDTO.getDebitos());
    }

    /**
     * Checks and normalizes the entry payment. The percentage comes from the selected entry row or
     * from its percentage table, and the minimum is total × percentage / 100 at the configured
     * scale, rounded HALF_EVEN. Example: a total of 1000.00 at 10% gives 100.00; a typed entry of
     * 0 is replaced by 100.00, while 50.00 fails unless ajustarValorEntrada raises it. The remote
     * service is also asked for the allowed entry and parcel count.
     */
    private void validaEntradaParcelamento(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO, ParamParcelamento parametro) {
        if (simulacaoParcelamentoDTO.getValorEntrada().compareTo(simulacaoParcelamentoDTO.getTotalSelecionado()) > 0) {
            throw new SimulacaoParcelamentoException(HttpStatus.BAD_REQUEST,
                    String.format("Valor de entrada %.2f maior que o total selecionado %.2f.",
                            simulacaoParcelamentoDTO.getValorEntrada(),
                            simulacaoParcelamentoDTO.getTotalSelecionado()));
        }
        // Matches the simulation's entry code against each configured entry id; no match means the
        // parameter has no such entry and the simulation is rejected with BAD_REQUEST.
        Optional<ParamParcelamentoEntrada> entrada = parametro.getEntradas().stream()
                .filter(e -> simulacaoParcelamentoDTO.getEntrada().equals(e.getId().getEntrada()))
                .findFirst();

        BigDecimal percentualEntrada = entrada.map(ParamParcelamentoEntrada::getPercentualEntrada)
                .orElseThrow(() -> new SimulacaoParcelamentoException(HttpStatus.BAD_REQUEST, "Entrada não encontrada para o parâmetro de parcelamento."));
        // Com tabela de percentuais, o percentual depende de quantos parcelamentos o débito já teve
        if (Boolean.TRUE.equals(entrada.get().getUtilizaTabelaPercentualEntrada())
                && Optional.ofNullable(parametro.getQuantidadeMaximaParcelamento()).orElse(0L) > 0) {
            // The table applies only when a positive maximum number of parcelamentos is
            // configured; the highest previous count among the selected debts plus the current one
            // picks the table row.
            var quantidadeParcelamentoToVerify = getMaxQuantidadeParcelamentoSimulacao(
                    simulacaoParcelamentoDTO,
                    parametro.getQuantidadeMaximaParcelamento()
            ) + PARCELAMENTO_ATUAL;

            percentualEntrada = getPercentualEntrada(entrada.get().getPercentuaisEntrada(), quantidadeParcelamentoToVerify);
        }

        // The division by 100 is exact, since dividing by a power of ten always terminates, so no
        // MathContext is needed before setScale. A null percentage counts as zero, which gives a
        // minimum of 0.
        BigDecimal entradaMinimaCalculada = simulacaoParcelamentoDTO.getTotalSelecionado()
                .multiply(Optional.ofNullable(percentualEntrada).orElse(BigDecimal.ZERO))
                .divide(BigDecimal.valueOf(100))
                .setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS, RoundingMode.HALF_EVEN);

        // Filling in the entry only when the user left it at zero keeps a typed value untouched;
        // it also makes the next comparison see the value as equal to the minimum, so
        // digitouValorEntrada becomes false.
        if (entradaMinimaCalculada.compareTo(BigDecimal.ZERO) > 0 && simulacaoParcelamentoDTO.getValorEntrada().compareTo(BigDecimal.ZERO) == 0) {
            simulacaoParcelamentoDTO.setValorEntrada(entradaMinimaCalculada);
        }

        // buscarValorEntrada sends the DTO as it stands now, with the entry possibly filled in
        // above; a null body is treated as an INTERNAL_SERVER_ERROR.
        ValorEntradaDTO valorEntradaDTO = Optional.ofNullable(this.buscarValorEntrada(simulacaoParcelamentoDTO))
                .orElseThrow(() -> new SimulacaoParcelamentoException(HttpStatus.INTERNAL_SERVER_ERROR, "Não foi possível calcular o valor de entrada do parcelamento."));

        if (Objects.nonNull(valorEntradaDTO)) {
            // The remote result gives the largest parcel count that still respects the minimum
            // parcel value; asking for more, such as 12 when 10 is returned, fails and the message
            // suggests 10.
            if (simulacaoParcelamentoDTO.getNumeroParcelas() > valorEntradaDTO.getNumeroParcela()) {
                throw new SimulacaoParcelamentoException(HttpStatus.BAD_REQUEST, String.format("O número de parcelas deve ser alterado para %d afim de adequar o valor mínimo da parcela.", valorEntradaDTO.getNumeroParcela()));
            }
            Boolean digitouValorEntrada = simulacaoParcelamentoDTO.getValorEntrada().compareTo(entradaMinimaCalculada) != 0;
            simulacaoParcelamentoDTO.ajustarValorEntrada(digitouValorEntrada, parametro, valorEntradaDTO.getValorEntrada());
        }

        // Final check after any adjustment: the entry may exceed the computed minimum but never
        // fall below it.
        if (simulacaoParcelamentoDTO.getValorEntrada().compareTo(entradaMinimaCalculada) < 0) {
            throw new SimulacaoParcelamentoException(HttpStatus.BAD_REQUEST,
                    String.format("O valor da entrada deve ser no mínimo %.2f.", entradaMinimaCalculada));
        }
    }

    /**
     * Asks DebitoService, for each selected debt id, how many parcelamentos it already had,
     * ignoring nulls, and returns the largest as an int. An empty debt list gives 0.
     */
    public Integer getMaxQuantidadeParcelamentoSimulacao(SimulacaoParcelamentoDTO simulacao, Long quantidadeMaximaParcelamento) {
        return simulacao.getDebitos().stream().map(debito -> debitoService.findQuantidadeParcelamentoByIdDebito(debito, quantidadeMaximaParcelamento))
                .filter(Objects::nonNull)
                .max(Long::compareTo)
                .orElse(0L)
                .intValue();
    }

    /**
     * Returns the percentage of the first table row whose previous-parcelamentos count equals the
     * given number, converted to BigDecimal. With no matching row, or only null percentages, it
     * returns ZERO, so no minimum entry is required.
     */
    public BigDecimal getPercentualEntrada(
            List<ParamTabelaPercentualEntrada> percentuaisEntrada,
            Integer quantidadeParcelamento
    ) {
        return percentuaisEntrada.stream()
                .filter(p -> p.getQuantidadeParcelamentosAnteriores().equals(quantidadeParcelamento.longValue()))
                .map(ParamTabelaPercentualEntrada::getPercentual)
                .filter(Objects::nonNull)
                .map(BigDecimal::valueOf)
                .findFirst()
                .orElse(BigDecimal.ZERO);
    }

    /**
     * Chooses the parcel limit by whether the simulation has a deadline process: numeroParcela
     * without one, numeroParcelaRequerimento with one. A null limit reads as 0, so any positive
     * count is rejected; with a limit of 60, 61 fails and 60 passes.
     */
    private void validaParcelasParcelamento(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO, ParamParcelamento parametro) {
        Long numeroParcela = Optional.ofNullable(parametro.getNumeroParcela()).orElse(0L);
        if (simulacaoParcelamentoDTO.getNumeroParcelas() > numeroParcela &&
                !simulacaoParcelamentoDTO.hasProcessoPrazo()) {
            throw new SimulacaoParcelamentoException(HttpStatus.BAD_REQUEST,
                    String.format("Número de parcelas informado %d é superior ao máximo permitido %d.",
                            simulacaoParcelamentoDTO.getNumeroParcelas(),
                            numeroParcela));
        }

        Long numeroParcelaRequerimento = Optional.ofNullable(parametro.getNumeroParcelaRequerimento()).orElse(0L);
        if (simulacaoParcelamentoDTO.getNumeroParcelas() > numeroParcelaRequerimento &&
                simulacaoParcelamentoDTO.hasProcessoPrazo()) {
            throw new SimulacaoParcelamentoException(HttpStatus.BAD_REQUEST,
                    String.format("Número de parcelas informado %d é superior ao máximo permitido %d.",
                            simulacaoParcelamentoDTO.getNumeroParcelas(),
                            numeroParcelaRequerimento));
        }
    }

    /**
     * Only when the parameter's bloqueiaParcelamentoParcialCda is true are the selected debts
     * checked for partial CDA selection; an empty or null selection, or debts tied to no CDA item,
     * skip the check.
     */
    private void validaParcelasEmCDA(SimulacaoParcelamentoDTO simulacao, ParamParcelamento parametro) {
        if (Objects.isNull(simulacao.getDebitos()) || simulacao.getDebitos().isEmpty()) {
            return;
        }

        if (Boolean.TRUE.equals(parametro.getBloqueiaParcelamentoParcialCda())) {
            List<DocumentoItemDividaAtiva> cdas = documentoItemDividaAtivaService.findByDocumentosIds(simulacao.getDebitos());
            if (cdas.isEmpty()) {
                return;
            }
            validarSelecaoCompletaDeCDAs(simulacao.getDebitos(), cdas);
        }
    }

    /**
     * Uses a HashSet of the selected ids so each CDA item is checked in constant time. The first
     * item whose debt was not selected aborts with that CDA's number and exercício. Example: one
     * CDA covers debts 5 and 6, and selecting only 5 fails because 6 is missing.
     */
    private void validarSelecaoCompletaDeCDAs(List<Long> idsDebitosSelecionados, List<DocumentoItemDividaAtiva> cdas) {
        Set<Long> idsSet = new HashSet<>(idsDebitosSelecionados);

        cdas.stream()
                .filter(item -> !idsSet.contains(item.getDebito().getId()))
                .findFirst()
                .ifPresent(item -> {
                    Documento doc = item.getDocumento();
                    throw new SimulacaoParcelamentoException(
                            HttpStatus.BAD_REQUEST,
                            String.format(
                                    "Não é permitido parcelar apenas parte dos débitos vinculados a uma mesma CDA. Todos os débitos da CDA nº %s/%s devem ser incluídos no parcelamento.",
                                    doc.getDocumento(),
                                    doc.getExercicio()
                            )
                    );
                });
    }

    @Override
    public ValorEntradaDTO buscarValorEntrada(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO) {
        try {
            final HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();
            final String url = this.getUrlWsAise(headers, "/datasnap/rest/tparcelamentos/buscarvalorentrada");
            createLogRequestIntegracaoAise(url, simulacaoParcelamentoDTO);
            return restTemplate.exchange(
                    url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(simulacaoParcelamentoDTO, headers), ValorEntradaDTO.class).getBody();
        } catch (RestClientException e) {
            throw new EloValidationException(e.getMessage());
        }
    }

    @Override
    public List<ParcelamentoPassivelQuitacaoDTO> findParcelamentosCompativeis(Long idParcelamento) {
        final Parcelamento parcelamento = parcelamentoService.findOne(idParcelamento);
        final RequestParcelamentoPassivelQuitacaoDTO request = new RequestParcelamentoPassivelQuitacaoDTO();

        Optional.ofNullable(parcelamento.getCadastroGeral()).ifPresent(cadastroGeral -> {
            request.setTipoCadastro(
                    Optional.ofNullable(cadastroGeral.getTipoCadastro())
                            .map(tipo -> Optional.ofNullable(tipo.getValue()).map(Long::intValue).orElse(0))
                            .orElse(0));
            request.setCadastroGeral(
                    Optional.ofNullable(cadastroGeral.getCadastroGeral())
                            .map(Long::intValue).orElse(0));
        });

        // Unlike the optional fields above, tipo is read without a null check, so a stored
        // parcelamento is expected to always have a type.
        request.setTipoParcelamento(parcelamento.getTipo().getCodigo());
        request.setDataParcelamento(parcelamento.getDataParcelamento());
        request.setIdParcelamento(idParcelamento.intValue());
        Optional.ofNullable(parcelamento.getPessoa())
                .ifPresent(pessoa -> request.setContribuinte(
                        Optional.ofNullable(pessoa.getId())
                                .map(Long::intValue).orElse(0))
                );
        request.setPorContribuinte(parcelamento.getPorContribuinte());

        try {
            final HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();
            final String url = this.getUrlWsAise(headers, "/datasnap/rest/tparcelamentos/ParcelamentosPassiveisQuitacao");
            createLogRequestIntegracaoAise(url, request);
            return restTemplate.exchange(url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(request, headers),
                    new ParameterizedTypeReference<List<ParcelamentoPassivelQuitacaoDTO>>() {
                    }).getBody();
        } catch (RestClientException e) {
            throw new EloValidationException(e.getMessage());
        }
    }

    @Override
    public SimularQuitarContratoDTO simularQuitarContrato(RequestSimularQuitarContratoDTO request) {
        try {
            final HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();
            final FormaPagamento formaPagamento = formaPagamentoService.getFormaPagamentoRestante()
                    .orElseGet(() -> formaPagamentoService.findFormaPagamentoPadrao(Optional.of(contextService.getExercicioAtual())));
            request.setFormaPagamento(Optional.ofNullable(formaPagamento).map(FormaPagamento::getId).orElse(null));
            final String url = this.getUrlWsAise(headers, "/datasnap/rest/tparcelamentos/SimularQuitarContrato");
            createLogRequestIntegracaoAise(url, request);
            return restTemplate.exchange(
                    url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(request, headers), SimularQuitarContratoDTO.class).getBody();
        } catch (RestClientException e) {
            throw new EloValidationException(e.getMessage());
        }
    }

    @Override
    public byte[] imprimirSimulacaoQuitarContrato(SimularQuitarContratoDTO request) {
        try {
            final HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();
            final String url = this.getUrlWsAise(headers, "/datasnap/rest/tparcelamentos/ImprimirSimulacaoQuitarContrato");
            createLogRequestIntegracaoAise(url, request);
            return restTemplate.exchange(
                    url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(request, headers), byte[].class).getBody();
        } catch (RestClientException e) {
            throw new EloValidationException(e.getMessage());
        }
    }

    @Override
    public BloquetoDTO quitarContrato(RequestSimularQuitarContratoDTO request) {
        final FormaPagamento formaPagamento = formaPagamentoService.getFormaPagamentoRestante()
                .orElseGet(() -> formaPagamentoService.findFormaPagamentoPadrao(Optional.of(contextService.getExercicioAtual())));
        request.setFormaPagamento(Optional.ofNullable(formaPagamento).map(FormaPagamento::getId).orElse(null));

        try {
            final HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();
            final String url = this.getUrlWsAise(headers, "/datasnap/rest/tparcelamentos/QuitarContrato");
            createLogRequestIntegracaoAise(url, request);
            return restTemplate.exchange(
                    url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(request, headers), BloquetoDTO.class).getBody();
        } catch (RestClientException e) {
            throw new EloValidationException(e.getMessage());
        }
    }

    @Override
    public byte[] imprimirBoleto(ImpressaoBoletoParcelamentoDTO request) {
        ParcelamentoPassivelQuitacaoDTO parcelamentoDTO = request.getParcelamentos()
                .stream().findFirst().orElseThrow(() -> new ImpressaoBoletoParcelamentoException(HttpStatus.BAD_REQUEST, "Não foi informado parcelamento."));
        request.setTipoCadastro(parcelamentoDTO.getTipoCadastro());
        request.setCadastroGeral(parcelamentoDTO.getCadastroGeral());
        request.setDataParcelamento(parcelamentoDTO.getDataContrato());
        request.setPorContribuinte(parcelamentoDTO.getPorContribuinte());

        this.validaImpressaoBoletoParcelamento(request);

        return imprimirBoletoAise(request);
    }

    /**
     * Sends the print request unchanged and returns the PDF or other bytes from the response body;
     * it is shared by imprimirBoleto and imprimirCarne, which do their own checks first.
     */
    private byte[] imprimirBoletoAise(ImpressaoBoletoParcelamentoDTO request) {
        try {
            final HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();
            final String url = this.getUrlWsAise(headers, "/datasnap/rest/tparcelamentos/ImprimirBoleto");
            createLogRequestIntegracaoAise(url, request);
            return restTemplate.exchange(
                    url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(request, headers), byte[].class).getBody();
        } catch (RestClientException e) {
            throw new EloValidationException(e.getMessage());
        }
    }

    private void validaImpressaoBoletoParcelamento(ImpressaoBoletoParcelamentoDTO request) {
        validaFormaCobrancaJurosParcelamento(request);
        validaParcelasImpressaoBoleto(request);
    }

    /**
     * Blocks a mix of contracts: if some but not all listed contracts use
     * TAXA_INDIVIDUAL_POR_PARCELA interest, it throws and lists those contracts as number/year
     * joined by ", ". Lists where every contract, or none, uses that mode pass.
     */
    private void validaFormaCobrancaJurosParcelamento(ImpressaoBoletoParcelamentoDTO request) {
        List<ParcelamentoPassivelQuitacaoDTO> parcelamentosTaxaIndividualPorParcela = new ArrayList<>();

        request.getParcelamentos()
                .forEach(parcelamento -> {
                    ParamParcelamento parametro = paramParcelamentoService.findOne(parcelamento.getIdParametroParcelamento());
                    if (parametro.getTipoJurosFinanciamento().equals(FormaCobrancaJurosParcelamento.TAXA_INDIVIDUAL_POR_PARCELA)) {
                        parcelamentosTaxaIndividualPorParcela.add(parcelamento);
                    }
                });

        if (!parcelamentosTaxaIndividualPorParcela.isEmpty() && request.getParcelamentos().size() > parcelamentosTaxaIndividualPorParcela.size()) {
            String constratosTaxaIndividual = parcelamentosTaxaIndividualPorParcela.stream()
                    .map(elemento -> {
                        return String.format("%d/%d", elemento.getNumeroContrato(), elemento.getAnoContrato());
                    })
                    .reduce((accum, elemento) -> {
                        return accum + ", " + String.format("%s", elemento);
                    })
                    .orElse("");
            throw new ImpressaoBoletoParcelamentoException(
                    HttpStatus.BAD_REQUEST,
                    String.format("Contratos configurados com o Tipo de Juros de Financiamento  'Taxa Individual por Parcela' " +
                                    "não podem ser quitados juntamente  com outros contratos que não possuem essa configuração.  " +
                                    "Contratos que estão configurados com Taxa Individual por Parcela: %s.",
                            constratosTaxaIndividual));
        }
    }

    /**
     * Date and count rules for a boleto print. The first due date cannot be before today; when the
     * remote count exists, there must be open parcels, the request must not exceed them and their
     * first due date must not have passed. The "S" general parameter adds the 12-parcel cap and
     * the final-date limit.
     */
    private void validaParcelasImpressaoBoleto(ImpressaoBoletoParcelamentoDTO request) {
        String pattern = "dd/MM/yyyy";
        DateTimeFormatter simpleDateFormat = DateTimeFormatter.ofPattern(pattern);
        if (request.getVencimentoInicial().isBefore(LocalDate.now())) {
            throw new ImpressaoBoletoParcelamentoException(
                    HttpStatus.BAD_REQUEST,
                    String.format("O vencimento inicial informado %s é inferior a data atual %s.",
                            simpleDateFormat.format(request.getVencimentoInicial()),
                            simpleDateFormat.format(LocalDate.now())));
        }

        // Only registration, date and contracts are copied here;
        // buscarNumeroParcelasImpressaoBoleto overwrites the registration and date again from the
        // stored first contract.
        BuscarNumeroParcelasImpressaoBoletoDTO buscarNumeroParcelasDTO = new BuscarNumeroParcelasImpressaoBoletoDTO();
        buscarNumeroParcelasDTO.setTipoCadastro(request.getTipoCadastro());
        buscarNumeroParcelasDTO.setCadastroGeral(request.getCadastroGeral());
        buscarNumeroParcelasDTO.setDataParcelamento(request.getDataParcelamento());
        buscarNumeroParcelasDTO.getParcelamentos().addAll(request.getParcelamentos());

        NumeroParcelasImpressaoBoletoDTO numeroParcelas = buscarNumeroParcelasImpressaoBoleto(buscarNumeroParcelasDTO);

        // A null remote result skips all count and due-date checks below, and makes the final-date
        // check under the "S" parameter skip as well.
        if (Objects.nonNull(numeroParcelas)) {
            if (numeroParcelas.getQuantidadeParcelaAberta() == 0) {
                throw new ImpressaoBoletoParcelamentoException(
                        HttpStatus.BAD_REQUEST,
                        "Não existem parcelas abertas para o(s) contrato(s).");
            }

            if (request.getQuantidadeParcelas() > numeroParcelas.getQuantidadeParcelaAberta()) {
                throw new ImpressaoBoletoParcelamentoException(
                        HttpStatus.BAD_REQUEST,
                        String.format("Quantidade de parcelas %d maior que a quantidade de parcelas em aberto %d.",
                                request.getQuantidadeParcelas(),
                                numeroParcelas.getQuantidadeParcelaAberta()));
            }

            if (numeroParcelas.getDataVencimentoInicio().isBefore(LocalDate.now())) {
                throw new ImpressaoBoletoParcelamentoException(
                        HttpStatus.BAD_REQUEST,
                        "As parcelas para o(s) contrato(s) já estão vencidas. Utilize a central de atendimento.");
            }
        }

        ParametroGeral parametroImpressaoParcelamento = this.parametroGeralService
                .findByParametroAndModulo(ParametroGeralEnum.VALIDACAO_EMISSAO_BLOQUETO_REPARC, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        // The parameter value is compared to "S" exactly, so lowercase or other values leave the
        // extra limits off.
        if (Objects.nonNull(parametroImpressaoParcelamento) && parametroImpressaoParcelamento.getValor().equals("S")) {
            if (request.getQuantidadeParcelas() > LIMITE_PARCELAS_IMPRESSAO_BOLETO) {
                throw new ImpressaoBoletoParcelamentoException(
                        HttpStatus.BAD_REQUEST,
                        String.format("Quantidade de parcelas %d maior que a quantidade máxima permitida %d.",
                                request.getQuantidadeParcelas(),
                                LIMITE_PARCELAS_IMPRESSAO_BOLETO));
            }

            if (Objects.nonNull(numeroParcelas) && request.getVencimentoFinal().isAfter(numeroParcelas.getDataLimiteVencimento())) {
                throw new ImpressaoBoletoParcelamentoException(
                        HttpStatus.BAD_REQUEST,
                        String.format("O vencimento final informado %s excede o limite de vencimento %s antes da atualização monetária do débito.",
                                simpleDateFormat.format(request.getVencimentoFinal()),
                                simpleDateFormat.format(numeroParcelas.getDataLimiteVencimento())));
            }
        }
    }

    @Override
    public NumeroParcelasImpressaoBoletoDTO buscarNumeroParcelasImpressaoBoleto(BuscarNumeroParcelasImpressaoBoletoDTO request) {
        final HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();
        final ParcelamentoPassivelQuitacaoDTO parcelamentoDTO = request.getParcelamentos()
                .stream().findFirst().orElseThrow(() -> new ImpressaoBoletoParcelamentoException(HttpStatus.BAD_REQUEST, "Não foi informado parcelamento."));
        Parcelamento parcelamento = parcelamentoService.findOne(parcelamentoDTO.getIdParcelamento());

        // The integer ids are widened back to long with 0 defaults, matching the defaults used in
        // findParcelamentosCompativeis.
        Optional.ofNullable(parcelamento.getCadastroGeral()).ifPresent(cadastroGeral -> {
            request.setTipoCadastro(
                    Optional.ofNullable(cadastroGeral.getTipoCadastro())
                            .map(tipo -> Optional.ofNullable(tipo.getValue()).map(Long::intValue).orElse(0))
                            .orElse(0).longValue());
            request.setCadastroGeral(
                    Optional.ofNullable(cadastroGeral.getCadastroGeral())
                            .map(Long::intValue).orElse(0).longValue());
        });

        request.setDataParcelamento(parcelamento.getDataParcelamento());
        request.setTipo(parcelamento.getTipo().getValue());
        Optional.ofNullable(parcelamento.getPessoa())
                .ifPresent(pessoa -> request.setContribuinte(
                        Optional.ofNullable(pessoa.getId())
                                .map(Long::intValue).orElse(0).longValue()));
        request.setPorContribuinte(parcelamento.getPorContribuinte());

        try {
            final String url = this.getUrlWsAise(headers, "/datasnap/rest/tparcelamentos/BuscarNumeroParcelaImpressao");
            createLogRequestIntegracaoAise(url, request);
            NumeroParcelasImpressaoBoletoDTO numeroParcelasImpressaoBoletoDTO = restTemplate.exchange(url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(request, headers),
                    NumeroParcelasImpressaoBoletoDTO.class).getBody();
            createLogResponseIntegracaoAise(url, numeroParcelasImpressaoBoletoDTO);
            if (Objects.isNull(numeroParcelasImpressaoBoletoDTO)) {
                return null;
            }

            numeroParcelasImpressaoBoletoDTO.setDataVencimentoFim(numeroParcelasImpressaoBoletoDTO.getDataLimiteVencimento());
            ParametroGeral parametroImpressaoParcelamento = this.parametroGeralService
                    .findByParametroAndModulo(ParametroGeralEnum.VALIDACAO_EMISSAO_BLOQUETO_REPARC, ModuloEnum.MODULO_TRIBUTARIO.getValue());

            if (Objects.nonNull(parametroImpressaoParcelamento) && parametroImpressaoParcelamento.getValor().equals("S")) {
                // The count is capped before the end date is computed, because
                // getDataVencimentoFimImpressaoBoleto adds the capped number of months.
                numeroParcelasImpressaoBoletoDTO.setNumeroParcela(getNumeroParcelaImpressaoBoleto(numeroParcelasImpressaoBoletoDTO));
                numeroParcelasImpressaoBoletoDTO.setDataVencimentoFim(getDataVencimentoFimImpressaoBoleto(numeroParcelasImpressaoBoletoDTO));
            }

            handleRestricaoMesesBoleto(parcelamento, numeroParcelasImpressaoBoletoDTO);

            return numeroParcelasImpressaoBoletoDTO;
        } catch (RestClientException e) {
            throw new EloValidationException(e.getMessage());
        }
    }

    /**
     * When the parcelamento's parameter enables the current/previous months rule, the print is
     * reduced to one parcel; the limit and end dates are set to the start date. A parcelamento
     * without a parameter counts as disabled.
     */
    public void handleRestricaoMesesBoleto(Parcelamento parcelamento, NumeroParcelasImpressaoBoletoDTO numeroParcelasImpressaoBoletoDTO) {
        boolean utilizaQtdeMesesAtualAnterioresBoleto = Optional.ofNullable(parcelamento.getParamParcelamento())
                .map(ParamParcelamento::utilizaQtdeMesesAtualAnterioresBoleto).orElse(Boolean.FALSE);
        // Limita a impressão a uma única parcela, vencendo na data inicial
        if (utilizaQtdeMesesAtualAnterioresBoleto) {
            LocalDate dataFim = numeroParcelasImpressaoBoletoDTO.getDataVencimentoInicio();
            numeroParcelasImpressaoBoletoDTO.setNumeroParcela(1);
            numeroParcelasImpressaoBoletoDTO.setDataLimiteVencimento(dataFim);
            numeroParcelasImpressaoBoletoDTO.setDataVencimentoFim(dataFim);
            numeroParcelasImpressaoBoletoDTO.setUtilizaQtdeMesesAtualAnterioresBoleto(utilizaQtdeMesesAtualAnterioresBoleto);
        }
    }

    /**
     * Builds a single-contract count request from stored parcels: parcels whose getAberto is true
     * count as open and the rest as paid, and both counts go into the
     * ParcelamentoPassivelQuitacaoDTO. Registration fields are read without null checks here.
     */
    private NumeroParcelasImpressaoBoletoDTO buscarNumeroParcelasImpressaoBoleto(Parcelamento parcelamento, ParamParcelamento paramParcelamento, List<ParcelamentoDebitoParcelasDTO> parcelas) {
        List<ParcelamentoDebitoParcelasDTO> parcelasEmAberto = parcelas.stream().filter(ParcelamentoDebitoParcelasDTO::getAberto).collect(Collectors.toList());
        List<ParcelamentoDebitoParcelasDTO> parcelasPagas = parcelas.stream().filter(Predicate.not(ParcelamentoDebitoParcelasDTO::getAberto)).collect(Collectors.toList());
        ParcelamentoPassivelQuitacaoDTO parcelamentoPassivelQuitacaoDTO = ParcelamentoPassivelQuitacaoDTO.of(parcelamento, paramParcelamento, parcelasEmAberto.size(), parcelasPagas.size());
        BuscarNumeroParcelasImpressaoBoletoDTO buscarNumeroParcelasDTO = new BuscarNumeroParcelasImpressaoBoletoDTO();
        buscarNumeroParcelasDTO.setTipoCadastro(parcelamento.getCadastroGeral().getTipoCadastro().getValue());
        buscarNumeroParcelasDTO.setCadastroGeral(parcelamento.getCadastroGeral().getCadastroGeral());
        buscarNumeroParcelasDTO.setDataParcelamento(parcelamento.getDataParcelamento());
        buscarNumeroParcelasDTO.getParcelamentos().addAll(Collections.singletonList(parcelamentoPassivelQuitacaoDTO));
        return buscarNumeroParcelasImpressaoBoleto(buscarNumeroParcelasDTO);
    }

    @Override
    public byte[] imprimirCarne(Long idParcelamento) {
        Parcelamento parcelamento = parcelamentoService.findById(idParcelamento).orElseThrow(() -> new EloValidationException(String.format("Parcelamento %d não encontrado", idParcelamento)));
        ParamParcelamento paramParcelamento = paramParcelamentoService.findOne(parcelamento.getIdParametroParcelamento());

        FormaPagamento formaPagamento = Optional.ofNullable(paramParcelamento.getFormaPagamento())
                .orElseGet(() -> formaPagamentoService.findFormaPagamentoPadrao(Optional.of(contextService.getExercicioAtual())));

        List<ParcelamentoDebitoParcelasDTO> parcelamentoDebitoParcelasDTO = parcelamentoService.findParcelamentoDebitoParcelas(idParcelamento);

        ImpressaoBoletoParcelamentoDTO impressaoBoletoParcelamentoDTO = ImpressaoBoletoParcelamentoDTO.of(
                parcelamento,
                paramParcelamento,
                parcelamentoDebitoParcelasDTO,
                formaPagamento);

        if (parcelamentoService.isBloqueadoEmissaoCarne(parcelamento)) {
            throw new ImpressaoBoletoParcelamentoException(
                    HttpStatus.BAD_REQUEST,
                    "Existem parcelas vencidas em aberto que impedem a emissão do carnê.");
        }

        // The lookup result supplies the first and last due dates; a null result from the remote
        // service would make these dereferences throw.
        NumeroParcelasImpressaoBoletoDTO numeroParcelas = buscarNumeroParcelasImpressaoBoleto(parcelamento, paramParcelamento, parcelamentoDebitoParcelasDTO);
        impressaoBoletoParcelamentoDTO.setVencimentoInicial(numeroParcelas.getDataVencimentoInicio());
        impressaoBoletoParcelamentoDTO.setVencimentoFinal(numeroParcelas.getDataVencimentoFim());

        if (parcelamentoService.podeImprimirCarneCompleto(parcelamento.getId())) {
            impressaoBoletoParcelamentoDTO.setQuantidadeParcelas(numeroParcelas.getQuantidadeParcelaAberta());
        } else {
            impressaoBoletoParcelamentoDTO.setQuantidadeParcelas(QUANTIDADE_PARCELA_PERMITIDA);
        }

        return imprimirBoletoAise(impressaoBoletoParcelamentoDTO);
    }

    @Override
    public SimulacaoParcelamentoDTO getSimulacoesCidadao(SimulacaoParcelamentoRequestDTO request) {
        Assert.notNull(request.getTipoCadastro(), "Parâmetro tipo cadastro está nulo.");
        Assert.notNull(request.getCadastroGeral(), "Parâmetro cadastro geral está nulo.");
        Assert.notNull(request.getIdParamParcelamento(), "Parâmetro id do parâmetro parcelamento está nulo.");
        Assert.notNull(request.getNumeroParcela(), "Parâmetro numero de parcela é obrigatório.");
        Assert.notEmpty(request.getIdDebitos(), "Lista de débitos está vazia.");

        ParamParcelamento paramParcelamento = getParamParcelamentoComApenasUmaEntrada(request.getIdParamParcelamento());
        Boolean concedeDescontoNoPagamento = paramParcelamento.getDescontosPorParcela().stream()
                .anyMatch(desconto -> Boolean.TRUE.equals(desconto.getConcedeDescontoNoPagamento()));

        // The band is the first minimum-value row whose inclusive range contains the requested
        // count; with no band, both minimum-value checks are skipped.
        ParamParcelamentoValorMinimo paramParcelamentoValorMinimo = buscarTabelaValorPorNumeroParcela(paramParcelamento.getValoresMinimos(), request.getNumeroParcela());
        if (Objects.nonNull(paramParcelamentoValorMinimo)) {
            validarValorMinimoParcelamentoTabelaValores(paramParcelamentoValorMinimo, request.getValorTotal());
        }

        // Corrections are computed as of today; this date goes into the simulation DTO as its
        // dataCorrecao.
        LocalDate dataCorrecao = LocalDate.now();
        LOGGER.info("Iniciando simulações para o parcelamento da lei {} cadastro {} com {} parcelas",
                request.getIdParamParcelamento(),
                request.getCadastroGeral(),
                request.getNumeroParcela());
        final SimulacaoParcelamentoDTO simulacaoParam = getSimulacaoParcelamentoDTO(request, paramParcelamento, dataCorrecao);
        validaParcelamento(simulacaoParam, paramParcelamento);

        // A negotiated-value entry resets the simulation to 1 parcel and no entry; this runs after
        // validaParcelamento, so the validation saw the requested parcel count.
        paramParcelamento.getEntradas().stream().findFirst().ifPresent(paramParcelamentoEntrada -> {
            if (Boolean.TRUE.equals(paramParcelamentoEntrada.getEntradaValorNegociado())) {
                simulacaoParam.setNumeroParcelas(1);
                simulacaoParam.setValorEntrada(BigDecimal.ZERO);
            }
        });

        final SimulacaoParcelamentoDTO retorno = this.internalSimularParcelamento(simulacaoParam);

        retorno.setConcedeDescontoNoPagamento(concedeDescontoNoPagamento);
        // The à vista total is filled in on the result before the parcel-minimum check; the check
        // uses the parcel rows, not this total.
        retorno.setValorTotalAvista();

        if (Objects.nonNull(paramParcelamentoValorMinimo)) {
            validarTabelaValoresMinimos(paramParcelamentoValorMinimo, retorno, request.getPossuiDebitosJaParcelados());
        }

        return retorno;
    }

    /**
     * Fails when any simulated parcel's total is below the band's minimum parcel value; with debts
     * already parcelled, parcel 1 is left out of the check. Example: a minimum of 50.00 and
     * parcels of 40, 60 and 60 fails, but passes when debts were already parcelled and the 40 is
     * parcel 1.
     */
    private void validarTabelaValoresMinimos(
            ParamParcelamentoValorMinimo paramParcelamentoValorMinimo,
            SimulacaoParcelamentoDTO simulacaoParcelamentoDTO,
            Boolean possuiDebitosJaParcelados) {

        BigDecimal valorMinimoParcela = paramParcelamentoValorMinimo.getValorMinimoParcela();
        List<ParcelaParcelamentoDTO> parcelas = simulacaoParcelamentoDTO.getDebitosParcelaTributoParcelamento();

        // Com débitos já parcelados, a primeira parcela não entra na verificação do valor mínimo
        if (Boolean.TRUE.equals(possuiDebitosJaParcelados)) {
            parcelas = parcelas.stream()
                    .filter(parcelaParcelamentoDTO -> !Objects.equals(parcelaParcelamentoDTO.getParcela(), AiseParcelamentoServiceRest.PRIMEIRA_PARCELA))
                    .toList();
        }

        Boolean possuiParcelasMenorQueMinimo = parcelas
                .stream().anyMatch(item -> item.getValorTotal().compareTo(valorMinimoParcela) < 0);

        if (Boolean.TRUE.equals(possuiParcelasMenorQueMinimo)) {
            throw new EloValidationException(
                    String.format("Existe parcela na simulação que possui valor abaixo do valor mínimo configurado para a geração de parcelamentos no intervalo de parcelas entre %d e %d. O valor mínimo configurado por parcela é R$ %.2f.",
                            paramParcelamentoValorMinimo.getNumeroParcelaInicial(),
                            paramParcelamentoValorMinimo.getNumeroParcelaFinal(),
                            paramParcelamentoValorMinimo.getValorMinimoParcela().doubleValue()));
        }
    }

    /**
     * Compares the selected total with the band's minimum total; a total of 300.00 against a
     * minimum of 500.00 fails, and the message shows both with two decimals.
     */
    private void validarValorMinimoParcelamentoTabelaValores(ParamParcelamentoValorMinimo paramParcelamentoValorMinimo,
                                                             BigDecimal totalSelecionado) {
        if (totalSelecionado.compareTo(paramParcelamentoValorMinimo.getValorMinimoParcelamento()) < 0) {
            throw new EloValidationException(
                    String.format("O total dos débitos para o intervalo de parcelas entre %d e %d deve ser no mínimo R$ %.2f." +
                                    "Porém o total atualmente é de R$ %.2f.",
                            paramParcelamentoValorMinimo.getNumeroParcelaInicial(),
                            paramParcelamentoValorMinimo.getNumeroParcelaFinal(),
                            paramParcelamentoValorMinimo.getValorMinimoParcelamento().doubleValue(),
                            totalSelecionado.doubleValue()));
        }
    }

    /**
     * Bounds are inclusive on both ends: with bands 1–10 and 11–24, a request for 10 parcels finds
     * the first and 11 the second. Overlapping bands resolve to the first in list order, and no
     * match returns null.
     */
    public ParamParcelamentoValorMinimo buscarTabelaValorPorNumeroParcela(List<ParamParcelamentoValorMinimo> lista, Long numeroParcela) {
        return lista.stream()
                .filter(p -> numeroParcela >= p.getNumeroParcelaInicial() && numeroParcela <= p.getNumeroParcelaFinal())
                .findFirst()
                .orElse(null);
    }

    /**
     * Loads the parameter or fails when the id does not exist; more than one configured entry is
     * rejected because the citizen flow always uses the first entry, while zero entries are
     * allowed.
     */
    private ParamParcelamento getParamParcelamentoComApenasUmaEntrada(Long idParamParcelamento) {
        ParamParcelamento paramParcelamento = paramParcelamentoService.findById(idParamParcelamento)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado parâmetro de parcelamento %s", idParamParcelamento)));

        if (paramParcelamento.getEntradas().size() > 1) {
            LOGGER.error("Parâmetro Parcelado {} possui {} entradas configuradas",
                    idParamParcelamento, paramParcelamento.getEntradas().size());
            throw new EloValidationException(
                    String.format("Parâmetro Parcelamento %s possui mais de uma entrada configurada", idParamParcelamento));
        }
        return paramParcelamento;
    }

    /**
     * Maps the citizen request onto a simulation DTO using the parameter's type, discount type and
     * its first entry code. The entry date follows one rule: a full date moved to a working day,
     * else the configured day in the next month moved to a working day. Without an entry, or with
     * neither rule set, no entry date is filled.
     */
    private SimulacaoParcelamentoDTO getSimulacaoParcelamentoDTO(SimulacaoParcelamentoRequestDTO request, ParamParcelamento paramParcelamento, LocalDate dataCorrecao) {
        ParamParcelamentoEntrada entrada = Optional.ofNullable(paramParcelamento)
                .map(ParamParcelamento::getEntradas)
                .flatMap(entradas -> entradas.stream().findFirst())
                .orElse(null);

        SimulacaoParcelamentoDTO simulacaoParam = new SimulacaoParcelamentoDTO();
        simulacaoParam.setTipoCadastro(request.getTipoCadastro().intValue());
        simulacaoParam.setCadastroGeral(request.getCadastroGeral());
        simulacaoParam.setTipo(paramParcelamento.getTipo());
        simulacaoParam.setIdParametroParcelamento(paramParcelamento.getId());
        simulacaoParam.setDataCorrecao(dataCorrecao);
        simulacaoParam.setNumeroParcelas(request.getNumeroParcela().intValue());
        simulacaoParam.setEntrada(Optional.ofNullable(entrada).map(ParamParcelamentoEntrada::getId).map(ParamParcelamentoEntradaId::getEntrada).orElse(null));
        simulacaoParam.setRequerente(request.getRequerente());
        simulacaoParam.setDebitos(request.getIdDebitos());
        simulacaoParam.setTotalSelecionado(request.getValorTotal());
        simulacaoParam.setTipoDesconto(paramParcelamento.getTipoDesconto().getValue());
        simulacaoParam.setContribuinte(request.getContribuinte());

        if (Objects.isNull(entrada)) {
            return simulacaoParam;
        }

        if (Boolean.TRUE.equals(getUtilizaDataCompletaEntrada(entrada))) {
            simulacaoParam.setDataEntrada(getDataCompletaEntradaComDiaUtil(entrada.getDataCompletaEntrada()));
            return simulacaoParam;
        }

        if (Boolean.TRUE.equals(getUtilizaDataFixaEntrada(entrada))) {
            simulacaoParam.setDataEntrada(getMesmoDiaUtilMesSeguinte(entrada.getDataEntrada()));
        }

        return simulacaoParam;
    }

    /**
     * True only when the full-date flag is set, the fixed-day flag is not, and a full date exists;
     * if both flags are set, the fixed-day rule is the one used.
     */
    private Boolean getUtilizaDataCompletaEntrada(ParamParcelamentoEntrada entrada) {
        if (Objects.isNull(entrada)) {
            return Boolean.FALSE;
        }
        return Optional.ofNullable(entrada.getUtilizaDataCompletaEntrada()).orElse(Boolean.FALSE) &&
                !Optional.ofNullable(entrada.getUtilizaDataFixaEntrada()).orElse(Boolean.FALSE) &&
                Objects.nonNull(entrada.getDataCompletaEntrada());
    }

    private Boolean getUtilizaDataFixaEntrada(ParamParcelamentoEntrada entrada) {
        if (Objects.isNull(entrada)) {
            return Boolean.FALSE;
        }
        return Optional.ofNullable(entrada.getUtilizaDataFixaEntrada()).orElse(Boolean.FALSE);
    }

    private LocalDate getDataCompletaEntradaComDiaUtil(final LocalDate dataCompletaEntrada) {
        return this.diaUtilService.validateDiaUtil(dataCompletaEntrada);
    }

    /**
     * Takes the configured day number, builds that day in the following month through DateUtils
     * and passes the result through validateDiaUtil.
     */
    private LocalDate getMesmoDiaUtilMesSeguinte(Long dia) {
        LocalDate mesmoDiaMesSeguinte = DateUtils.getSameDiaMesSeguinte(dia.intValue());
        return diaUtilService.validateDiaUtil(mesmoDiaMesSeguinte);
    }

    /**
     * Ends the printable range at the earlier of start + N months and the remote due-date limit.
     * For example, 6 parcels from the start date end 6 months later unless the limit falls sooner,
     * in which case the limit is used.
     */
    private LocalDate getDataVencimentoFimImpressaoBoleto(NumeroParcelasImpressaoBoletoDTO dto) {
        LocalDate dataVencimentoCalculada = dto.getDataVencimentoInicio().plusMonths(dto.getNumeroParcela());

        return Stream.of(dataVencimentoCalculada, dto.getDataLimiteVencimento())
                .min(LocalDate::compareTo)
                .orElse(dto.getDataLimiteVencimento());
    }

    private Integer getNumeroParcelaImpressaoBoleto(NumeroParcelasImpressaoBoletoDTO dto) {
        return Integer.min(NUMERO_PADRAO_PARCELAS_IMPRESSAO, dto.getNumeroParcela());
    }

    @Override
    public byte[] imprimirCarneParcelamentoAise(ImpressaoBoletoParcelamentoDTO request) {
        request.getParcelamentos().forEach(p -> {
            Parcelamento parcelamento = parcelamentoService.findOne(p.getIdParcelamento());
            p.setIdParametroParcelamento(parcelamento.getIdParametroParcelamento());
        });

        try {
            final HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();
            final String url = this.getUrlWsAise(headers, "/datasnap/rest/tparcelamentos/ImprimirCarneParcelamento");
            createLogRequestIntegracaoAise(url, request);
            return restTemplate.exchange(
                    url, HttpMethod.POST, HttpEntityFactory.createHttpEntity(request, headers), byte[].class).getBody();
        } catch (RestClientException e) {
            throw new EloValidationException(e.getMessage());
        }
    }

    /**
     * Overload used by gerarParcelamento, which has no parameter at hand; it loads the parameter
     * by the simulation's id and delegates.
     */
    private void validaValorMinimoParametrizadoParaParcelamento(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO) {
        final ParamParcelamento paramParcelamento = paramParcelamentoService.findOne(simulacaoParcelamentoDTO.getIdParametroParcelamento());
        validaValorMinimoParametrizadoParaParcelamento(simulacaoParcelamentoDTO, paramParcelamento);
    }

    /**
     * Rejects a total below the parameter's minimum, formatted with a comma decimal separator.
     * CEILING rounding means a minimum of 150.001 is shown as 150,01, so the message never shows
     * less than what is required.
     */
    private void validaValorMinimoParametrizadoParaParcelamento(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO, ParamParcelamento paramParcelamento) {
        BigDecimal valorTotalParcelamento = simulacaoParcelamentoDTO.getTotalSelecionado();
        BigDecimal valorMinimoExigido = paramParcelamento.getValorMinimoParcelamento();

        if (valorTotalParcelamento.compareTo(valorMinimoExigido) < 0) {
            String valorComDuasCasasDecimais = valorMinimoExigido.setScale(2, RoundingMode.CEILING).toString().replace(".", ",");
            throw new SimulacaoParcelamentoException(
                    HttpStatus.BAD_REQUEST,
                    String.format("O valor da dívida a ser parcelada não pode ser inferior a R$ %s", valorComDuasCasasDecimais));
        }
    }

    /**
     * Request and response logging happen only at debug level, using each DTO's toString.
     */
    public void createLogRequestIntegracaoAise(final String url, final Object object) {
        LOGGER.debug("Request to {} with {}", url, object);
    }

    public void createLogResponseIntegracaoAise(final String url, final Object object) {
        LOGGER.debug("Response of {} is {}", url, object);
    }

    /**
     * Builds the full endpoint URL by appending the path to the base returned by the resolver; the
     * resolver receives the headers, so any header it sets goes out with the request.
     */
    private String getUrlWsAise(final HttpHeaders headers, final String path) {
        final String urlWsAise = this.aiseUrlParcelamentoResolver.buildUrlAiseAndSetHostHeader(headers);
        final String url = urlWsAise.concat(path);
        LOGGER.debug("URL WS aise parcelamento: {}", url);
        return url;
    }
}
