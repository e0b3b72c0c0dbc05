/*
 * Reads, groups and creates tax debits through the remote AISE REST service, combined with local
 * database checks and optional WebISS debits. Each AISE call first asks AiseLoginServiceRest for a
 * token and sends it as a Bearer header to a URL made from the configured base URL plus a fixed
 * path. Open debits arrive as DebitoTransportDTO and are mapped to DebitoDTO by DebitoMapper. The
 * grouped view then applies blocking rules for installment plans and pending cancellation requests
 * before it appends WebISS debits. Debit creation goes to OxyAiseDebitoService unless the
 * onpremise profile is active, and the paid, outstanding and installment queries go straight to
 * DebitoRepository.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.domain.webiss.WebIssParametro;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitoHandler;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoKeyDTO;
import br.com.ralronex.tributos.dto.DebitosEmAbertoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.GerarDebitoRequestDTO;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;
import br.com.ralronex.tributos.dto.IdDebitoDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoMobileDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoParcelaMobileDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.params.ExtratoParams;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParcelamentoRepository;
import br.com.ralronex.tributos.repository.solicitacaoaprovacao.SolicitacaoAprovacaoCancelamentoItemRepository;
import br.com.ralronex.tributos.service.AiseDebitoService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.ParcelamentoBloqueioService;
import br.com.ralronex.tributos.service.webiss.DownloadArquivoWebIssService;
import br.com.ralronex.tributos.service.webiss.WebIssParametroService;
import br.com.ralronex.tributos.service.ws.oxy.OxyAiseDebitoService;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;
import br.com.ralronex.tributos.ws.rest.dto.DebitoExtratoDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoMapper;
import br.com.ralronex.tributos.ws.rest.dto.DebitoTransportDTO;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.server.ResponseStatusException;

/**
 * Spring service bean. Lombok builds the constructor from every final instance field, including
 * the ones declared after the static constants.
 */
@Service
@RequiredArgsConstructor
public class AiseDebitoServiceRest implements AiseDebitoService {

    private final RestTemplate restTemplate;
    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final CadastroGeralService cadastroGeralService;
    private final DebitoMapper debitoMapper;
    private final DebitoRepository debitoRepository;
    private final ParcelamentoRepository parcelamentoRepository;
    private final ParcelamentoBloqueioService parcelamentoBloqueioService;
    private final SolicitacaoAprovacaoCancelamentoItemRepository solicitacaoCancelamentoItemRepository;
    private final ParametroGeralService parametroGeralService;

    private static final String AUTHORIZATION = "Authorization";
    private static final String BEARER = "Bearer ";
    /**
     * Largest number of debit ids handed to a single findPagos call in verificarPagos.
     */
    private static final Integer IN_STATEMENT_MAX_LENGTH = 999;

    private static final Logger LOGGER = LoggerFactory.getLogger(AiseDebitoServiceRest.class);

    private final TributosProperties tributosProperties;
    private final Environment environment;
    private final OxyAiseDebitoService oxyAiseDebitoService;
    private final DownloadArquivoWebIssService downloadArquivoWebIssService;
    private final WebIssParametroService webIssParametroService;

    /**
     * Identifier passed to the WebISS check that decides whether getDebitosAgrupados also loads
     * WebISS debits.
     */
    private static final Long PARAMETRO_WEBISS_ID = 1L;

    /**
     * Returns the AISE items mapped one to one, with no grouping, no blocking rules and no WebISS
     * debits.
     */
    @Override
    public List<DebitoDTO> getDebitos(CadastroGeralParams params) {
        DebitoTransportDTO delphiDTO = getDebitosEmAberto(params);
        return delphiDTO.getList().getItems().stream().map(debitoMapper::toDebitoDTO).collect(Collectors.toList());
    }

    /**
     * Logs in before it validates the registration, so a token is requested even for registrations
     * that validation rejects.
     */
    private DebitoTransportDTO getDebitosEmAberto(CadastroGeralParams params) {
        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
        cadastroGeralService.validaCadastroGeral(params.getTipoCadastro(), params.getCadastroGeral());

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(AUTHORIZATION, BEARER + loginResposta.getIdToken());
        HttpEntity<String> entity = new HttpEntity<>(headers);

        // The URL ends with the registration type value and the registration number. For example,
        // type value 1 and registration 42 give ".../emaberto/1/42".
        ResponseEntity<DebitoTransportDTO> response = restTemplate.exchange(
                urlGetDebitos() + params.getTipoCadastro().getValue().toString() + "/" + params.getCadastroGeral().toString(),
                HttpMethod.GET,
                entity,
                DebitoTransportDTO.class);

        return response.getBody();
    }

    /**
     * Same request pattern as getDebitosEmAberto, but the path ends with the debit id and there is
     * no registration validation.
     */
    private DebitoTransportDTO getDebitosEmAbertoPorId(Long idDebito) {
        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(AUTHORIZATION, BEARER + loginResposta.getIdToken());
        HttpEntity<String> entity = new HttpEntity<>(headers);

        ResponseEntity<DebitoTransportDTO> response = restTemplate.exchange(
                urlGetDebitosPorId() + idDebito.toString(),
                HttpMethod.GET,
                entity,
                DebitoTransportDTO.class);

        return response.getBody();
    }

    /**
     * Same request pattern, keyed by installment plan id; urlGetDebitosPorIdParcelamento appends
     * the id itself.
     */
    private DebitoTransportDTO getDebitosEmAbertoPorIdParcelamento(Long idParcelamento) {
        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(AUTHORIZATION, BEARER + loginResposta.getIdToken());
        HttpEntity<String> entity = new HttpEntity<>(headers);

        ResponseEntity<DebitoTransportDTO> response = restTemplate.exchange(
                urlGetDebitosPorIdParcelamento(idParcelamento),
                HttpMethod.GET,
                entity,
                DebitoTransportDTO.class);

        return response.getBody();
    }

    /**
     * Main listing flow: fetch, group by contract and installment, apply the boleto blocking
     * rules, then optionally append WebISS debits.
     */
    @Override
    public List<DebitoDTO> getDebitosAgrupados(CadastroGeralParams params) {
        DebitoTransportDTO delphiDTO = getDebitosEmAberto(params);
        List<DebitoDTO> debitos = DebitoHandler.agrupaContratoParcela(
                delphiDTO.getList().getItems().stream().map(debitoMapper::toDebitoDTO).collect(Collectors.toList()));

        // The check skips the repository lookup entirely when no debit belongs to an installment
        // plan.
        if (debitos.stream().anyMatch(DebitoDTO::contemIdParcelamento)) {
            validaBloqueioEmissaoCarne(debitos.stream().filter(DebitoDTO::contemIdParcelamento).toList());
        }

        // Runs after the installment check and acts only on debits whose emiteBloqueto is still
        // TRUE. A debit already blocked above therefore keeps the installment message.
        marcaCancelamentoPendente(debitos, params);

        // WebISS debits are added only when the entity flag is on and the registration type value
        // matches MOBILIARIO or AVULSO.
        if (webIssParametroService.entidadeUtilizaWebIssAndConsultaDebitosAberto(PARAMETRO_WEBISS_ID)
                && (TipoCadastro.MOBILIARIO.getValue().equals(params.getTipoCadastro().getValue())
                || TipoCadastro.AVULSO.getValue().equals(params.getTipoCadastro().getValue()))) {
            // Any failure is logged as a warning and the AISE debits are still returned. If the
            // regular WebISS query succeeds and the special regime query fails, the list keeps
            // AISE plus regular WebISS debits.
            try {
                WebIssParametro parametrosWebIss = getParametrosWebIss();
                // Null when the registration, its person or the document is absent. The null is
                // passed on to the WebISS queries as is.
                String cnpjCpf = getCnpjCpfFromCadastroGeral(params);
                // addAll requires the list returned by agrupaContratoParcela to be mutable.
                debitos.addAll(getDebitosAbertoWebIss(parametrosWebIss, cnpjCpf));
                debitos.addAll(getDebitosAbertoRegimeEspecialWebIss(parametrosWebIss, cnpjCpf));
            } catch (Exception e) {
                LOGGER.warn("Erro ao buscar debitos WebISS para cadastro {}/{}. Os debitos do AISE serao retornados normalmente. Erro: {}",
                        params.getTipoCadastro(), params.getCadastroGeral(), e.getMessage());
            }
        }

        return debitos;
    }

    /**
     * Loads every referenced installment plan in one query, using a set so repeated ids collapse.
     * Only debits with emiteBloqueto TRUE are evaluated; null or FALSE values stay untouched. A
     * blocked debit gets emiteBloqueto FALSE plus the reason text. An id with no stored plan gives
     * null from the map, and that null is handed to the blocking service.
     */
    private void validaBloqueioEmissaoCarne(List<DebitoDTO> debitosDTO) {
        Set<Long> ids = debitosDTO.stream().map(DebitoDTO::getIdParcelamento).collect(Collectors.toSet());
        Map<Long, Parcelamento> parcelamentos = parcelamentoRepository.findAllById(ids).stream()
                .collect(Collectors.toMap(Parcelamento::getId, p -> p));
        debitosDTO.forEach(debito -> {
            if (Boolean.TRUE.equals(debito.getEmiteBloqueto())) {
                boolean bloqueado = parcelamentoBloqueioService.bloqueioEmissaoCarneParametroParcelamento(parcelamentos.get(debito.getIdParcelamento()));
                debito.setEmiteBloqueto(!bloqueado);
                if (bloqueado) {
                    debito.setMotivoEmiteBloqueto("Existem parcelas vencidas em aberto que impedem a emissão do boleto.");
                }
            }
        });
    }

    /**
     * Returns early only when the parameter is exactly FALSE. A null parameter value is treated as
     * enabled and the lookup proceeds.
     */
    private void marcaCancelamentoPendente(List<DebitoDTO> debitos, CadastroGeralParams params) {
        if (Boolean.FALSE.equals(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_APROVACAO_PROCESSO, ModuloEnum.MODULO_TRIBUTARIO.getValue()))) {
            return;
        }

        List<DebitoParcelaTributoKeyDTO> chavesPendentes = solicitacaoCancelamentoItemRepository
                .findKeysPendentesByTipoCadastroAndCadastroGeral(params.getTipoCadastro().getValue(), params.getCadastroGeral());

        if (chavesPendentes.isEmpty()) {
            return;
        }

        // Key format is exercicio-divida-subDivida-parcela. For example, 5, 12, 0 and 3 give
        // "5-12-0-3", and a null field becomes the text "null".
        Set<String> chaveSet = chavesPendentes.stream()
                .map(k -> k.getExercicio() + "-" + k.getDivida() + "-" + k.getSubDivida() + "-" + k.getParcela())
                .collect(Collectors.toSet());

        debitos.forEach(debito -> {
            // On the debit side, guiaRecolhimento takes the divida position, so a match needs that
            // value to equal the cancellation item's divida.
            String chaveDebito = debito.getExercicio() + "-" + debito.getGuiaRecolhimento() + "-" + debito.getSubDivida() + "-" + debito.getParcela();
            if (Boolean.TRUE.equals(debito.getEmiteBloqueto()) && chaveSet.contains(chaveDebito)) {
                debito.setEmiteBloqueto(Boolean.FALSE);
                debito.setMotivoEmiteBloqueto("Débito com solicitação de cancelamento pendente, emissão de guia bloqueada");
            }
        });
    }

    /**
     * Any empty step in the chain (no registration, no person, or a null document) ends in null.
     */
    private String getCnpjCpfFromCadastroGeral(CadastroGeralParams params) {
        return cadastroGeralService.findByTipoCadastroAndCadastroGeral(params.getTipoCadastro(), params.getCadastroGeral())
                .map(CadastroGeral::getPessoa)
                .map(Pessoa::getCnpjCpf)
                .orElse(null);
    }

    private WebIssParametro getParametrosWebIss() {
       return webIssParametroService.getParametrosWebIss();
    }

    /**
     * Queries WebISS with the configured URL and token and converts the reply into DebitoDTO
     * tagged with the document.
     */
    public List<DebitoDTO> getDebitosAbertoWebIss(WebIssParametro webIssParametro, String documento){
        return downloadArquivoWebIssService.consultarDebitoAbertoWebIss(webIssParametro.getUrlAcesso(), webIssParametro.getToken(), documento).toDebitoDto(documento);
    }

    /**
     * Same as getDebitosAbertoWebIss but for the special regime query.
     */
    public List<DebitoDTO> getDebitosAbertoRegimeEspecialWebIss(WebIssParametro webIssParametro, String documento){
        return downloadArquivoWebIssService.consultarDebitoAbertoRegimeEspecialWebIss(webIssParametro.getUrlAcesso(), webIssParametro.getToken(), documento).toDebitoDto(documento);
    }

    /**
     * Runs the full grouped flow, including WebISS, then keeps the overdue debits. getVencido must
     * be non-null because the filter unboxes it.
     */
    @Override
    public List<DebitoDTO> getDebitosAgrupadosVencidos(CadastroGeralParams params) {
        return getDebitosAgrupados(params)
                .stream()
                .filter(DebitoDTO::getVencido)
                .collect(Collectors.toList());
    }

    /**
     * Uses the mobile grouping. Unlike getDebitosAgrupados, it applies no blocking rules and adds
     * no WebISS debits.
     */
    @Override
    public List<DebitoMobileDTO> getDebitosMobile(CadastroGeralParams params) {
        DebitoTransportDTO delphiDTO = getDebitosEmAberto(params);
        List<DebitoDTO> listDebitosAgrupados = DebitoHandler.agrupaDebitoMobile(delphiDTO.getList().getItems().stream().map(debitoMapper::toDebitoDTO).collect(Collectors.toList()));
        return listDebitosAgrupados.stream().map(debitoMapper::toDebitoMobileDTO).collect(Collectors.toList());
    }

    /**
     * Each AISE item for the debit becomes one installment entry, without grouping.
     */
    @Override
    public List<DebitoParcelaMobileDTO> getParcelas(Long idDebito) {
        DebitoTransportDTO debitos = getDebitosEmAbertoPorId(idDebito);
        return debitos.getList().getItems().stream()
                .map(debitoMapper::toDebitoParcelaMobileDTO)
                .collect(Collectors.toList());
    }

    /**
     * Items are grouped by contract and installment before being mapped to the mobile installment
     * shape.
     */
    @Override
    public List<DebitoParcelaMobileDTO> getParcelasParcelamento(Long idParcelamento) {
        DebitoTransportDTO delphiDTO = getDebitosEmAbertoPorIdParcelamento(idParcelamento);
        List<DebitoDTO> listDebitosAgrupados = DebitoHandler.agrupaContratoParcela(delphiDTO.getList().getItems().stream().map(debitoMapper::toDebitoDTO).collect(Collectors.toList()));
        return listDebitosAgrupados.stream().map(debitoMapper::toDebitoParcelaMobileDTO).collect(Collectors.toList());
    }

    /**
     * Profiles.of("!onpremise") matches whenever onpremise is not active, so only on-premise
     * deployments post to AISE directly.
     */
    @Override
    public GerarDebitoResponseDTO geraDebito(GerarDebitoRequestDTO debito) {
        if (environment.acceptsProfiles(Profiles.of("!onpremise"))) {
            return oxyAiseDebitoService.geraDebito(debito);
        } else {
            LOGGER.info(String.format("Iniciando geração de débito pelo WebService do aise. %s", debito.toString()));

            LoginRespostaRest loginResposta = aiseLoginServiceRest.login();

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set(AUTHORIZATION, BEARER + loginResposta.getIdToken());
            HttpEntity<GerarDebitoRequestDTO> entity = new HttpEntity<>(debito, headers);

            ResponseEntity<GerarDebitoResponseDTO> response = restTemplate.exchange(
                    urlGeraDebito(),
                    HttpMethod.POST,
                    entity,
                    GerarDebitoResponseDTO.class);

            // AISE reports a failed generation with debit id 0, which is turned into an HTTP 500
            // ResponseStatusException.
            if (response.getBody().getIdDebito().longValue() == 0L) {
                throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Não foi possível gerar o débito.");
            } else {
                return response.getBody();
            }
        }
    }

    /**
     * Null ids are dropped and the rest are split into chunks of at most 999. For example, 2500
     * ids give chunks of 999, 999 and 502, which means three findPagos calls whose results are
     * flattened. Empty input makes no query and returns an empty list.
     */
    @Override
    public List<IdDebitoDTO> verificarPagos(List<IdDebitoDTO> listIdDebito) {
        List<List<Long>> partitions = Lists.partition(listIdDebito.stream()
                .map(IdDebitoDTO::getIdDebito)
                .filter(Objects::nonNull)
                .collect(Collectors.toList()), IN_STATEMENT_MAX_LENGTH);

        return partitions.stream()
                .map(debitoRepository::findPagos)
                .flatMap(Collection::stream)
                .map(IdDebitoDTO::new)
                .collect(Collectors.toList());
    }

    /**
     * A null document returns FALSE without a query. A null repository result also maps to FALSE.
     */
    @Override
    public Boolean possuiDebitos(String cnpjCpf) {
        return Optional.ofNullable(cnpjCpf)
                .map(debitoRepository::possuiDebitosVencidos)
                .orElse(Boolean.FALSE);
    }

    /**
     * Sends the extract parameters as the POST body. The ParameterizedTypeReference keeps the List
     * element type so Jackson can build DebitoExtratoDTO items.
     */
    @Override
    public List<DebitoExtratoDTO> getExtratoDebitos(ExtratoParams params) {
        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(AUTHORIZATION, BEARER + loginResposta.getIdToken());
        HttpEntity<ExtratoParams> entity = new HttpEntity<>(params, headers);

        ResponseEntity<List<DebitoExtratoDTO>> response = restTemplate.exchange(
                urlGetExtratoDebitos(),
                HttpMethod.POST,
                entity,
                new ParameterizedTypeReference<List<DebitoExtratoDTO>>() {
                });

        return response.getBody();
    }

    /**
     * Merges the rows that share an idDebito with DebitoEmAbertoDTO::add. For example, three rows
     * for debit 10 and one for debit 20 give two entries. reducing without an identity yields
     * Optional, which get can unwrap because every group has at least one row. groupingBy rejects
     * a null idDebito. Results are sorted by exercicio, then divida, then subDivida.
     */
    @Override
    public DebitosEmAbertoComTotalizadorDTO getDebitosAbertosAgrupados(CadastroGeralParams params) {
        List<DebitoEmAbertoDTO> debitosEmAberto = getDebitos(params)
                .stream()
                .map(DebitoEmAbertoDTO::fromDebitoDto)
                .collect(Collectors.groupingBy(CalculaAcrescimoBaseDTO::getIdDebito, Collectors.reducing(DebitoEmAbertoDTO::add)))
                .values()
                .stream()
                .map(Optional::get)
                .sorted(Comparator.comparing(CalculaAcrescimoBaseDTO::getExercicio)
                        .thenComparing(CalculaAcrescimoBaseDTO::getDivida)
                        .thenComparing(CalculaAcrescimoBaseDTO::getSubDivida)
                )
                .collect(Collectors.toList());
        return new DebitosEmAbertoComTotalizadorDTO(debitosEmAberto);
    }

    /**
     * Reads from the local database; no AISE call and no login.
     */
    @Override
    public List<DebitoDTO> getDebitosParcelamento(Long idParcelamento) {
        return debitoRepository.findDebitoComParcelaEmAberto(idParcelamento);
    }

    /**
     * Trailing slash because getDebitosEmAberto appends the type and registration after it.
     */
    private String urlGetDebitos() {
        return tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tdebitos/emaberto/";
    }

    /**
     * Trailing slash because the caller appends the debit id.
     */
    private String urlGetDebitosPorId() {
        return tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tdebitos/emabertoporid/";
    }

    private String urlGetDebitosPorIdParcelamento(Long idParcelamento) {
        return tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tdebitos/emabertoporidparcelamento/" + idParcelamento.toString();
    }

    private String urlGeraDebito() {
        return tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tdebitos/gerar";
    }

    private String urlGetExtratoDebitos() {
        return tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tdebitos/extrato";
    }

}
