/*
 * Collects the shared plumbing for Banco do Brasil and BB Pay calls: reading required general
 * parameters of the tax module, loading the entity's BB certificate, assembling BbOauth
 * credentials, building BB Pay URLs and running authenticated HTTPS requests. A typical request
 * path goes through criarBBOauth or one of the montarOauth helpers, then buscarCertificadoBB, then
 * executarRequisicaoBB. That last method asks BbTokenAccessService for a token, sets Bearer and
 * JSON headers and picks a RestTemplate by operation and environment. Parameter lookups go through
 * getParametro, which turns blank or missing values into RestException, so most builders here fail
 * fast when configuration is incomplete. All fields are final and injected, so the service keeps
 * no mutable state of its own.
 */
package br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.gateway.enums.TipoPessoa;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.CertificadoBBDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.PagamentoBBPayErrorResponseDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.repository.BancoRepository;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.cnab240.ParametroCNAB240Repository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ConvenioService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
@Service
@RequiredArgsConstructor
public class BbUtilsService {

    private final ObjectMapper mapper;
    private final BbTokenAccessService bbTokenAccessService;
    private final ParametroGeralService parametroGeralService;
    private final ParametroPixRepository parametroPixRepository;
    private final ContextService contextService;
    private final ParametroCNAB240Repository parametroCNAB240Repository;
    private final BancoRepository bancoRepository;
    private final ConvenioService convenioService;
    private final ConfigurableEnvironment configurableEnvironment;

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
    /**
     * Space-separated scope list sent in the OAuth request for BB Pay checkout operations;
     * montarOauthBBPay and the consulta service both use it with the BOLETO_HIBRIDO operation.
     */
    public static final String BBPAY_SCOPE = "checkout.solicitacoes-info checkout.solicitacoes-requisicao checkout.pagamentos-info checkout.pagamentos-requisicao checkout.devolucoes-info checkout.devolucoes-requisicao checkout.participantes-info checkout.participantes-requisicao";
    /**
     * Name of the query parameter that carries the dev app key on every URL built by
     * montarUrlBbPay and montarUrlBbPayArrecadacao.
     */
    private static final String GW_APP_KEY_BBPAY = "gw-dev-app-key";
    private static final String AUTHORIZATION_BEARER_TOKEN = "Bearer";
    public static final String PARAMETRO_NUMERO_CONVENIO = "numeroConvenio";
    public static final String BB_ARRECADACAO_SCOPE = "pix.arrecadacao-requisicao pix.arrecadacao-info";
    public static final String BB_COBRANCA_SCOPE = "cobrancas.boletos-requisicao cobrancas.boletos-info cobrancas.convenio-requisicao";
    public static final String BBPAY_ARRECADACAO_SCOPE = "bbpay-arrecadacao.requisicao bbpay-arrecadacao.info";
    /**
     * Every parameter here must have a non-empty value before isBbPayArrecadacaoConfigurado
     * reports true; the list includes the general OAuth URL alongside the BB Pay specific ones.
     */
    private static final List<ParametroGeralEnum> PARAMETROS_BB_PAY_ARRECADACAO = List.of(
            ParametroGeralEnum.BOLETO_BB_OAUTH_URL,
            ParametroGeralEnum.BOLETO_BB_PAY_CLIENTID,
            ParametroGeralEnum.BOLETO_BB_PAY_CLIENTSECRET,
            ParametroGeralEnum.BOLETO_BB_PAY_DEV_APP_KEY,
            ParametroGeralEnum.BOLETO_BB_PAY_ARRECADACAO_URL
    );

    /**
     * Returns null instead of throwing when the text is not valid JSON for valueType, such as a
     * plain-text error message, so callers like tratarErrosBBPay can fall back to the raw message.
     */
    public <T> T converteErroResposta(String json, Class<T> valueType) {
        try {
            return mapper.readValue(json, valueType);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public HttpHeaders criarHeaders(BbOauth bbOauth) {
        return criarHeaders(bbOauth, Optional.empty());
    }

    /**
     * A token is requested through getAccessToken on every call, so each header set carries
     * whatever BbTokenAccessService returns at that moment; stepExecutionId is passed through
     * unchanged, and the one-argument overload sends Optional.empty().
     */
    public HttpHeaders criarHeaders(BbOauth bbOauth, Optional<Long> stepExecutionId) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(HEADER_AUTHORIZATION, String.format("%s %s", AUTHORIZATION_BEARER_TOKEN, getAccessToken(bbOauth, stepExecutionId)));
        headers.set(HEADER_CONTENT_TYPE, HEADER_CONTENT_TYPE_JSON);
        return headers;
    }

    public String getAccessToken(BbOauth bbOauth, Optional<Long> stepExecutionId) {
        return bbTokenAccessService.obterToken(bbOauth, stepExecutionId);
    }

    /**
     * Both failure cases become RestException: a null or empty value becomes 400 naming the enum
     * constant, while ParametroNaoEncontradoException becomes 500 with its own message. Callers
     * therefore never receive a blank string.
     */
    public String getParametro(ParametroGeralEnum parametroGeralEnum) {
        try {
            String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());

            if (StringUtils.isEmpty(valor)) {
                throw new RestException(HttpStatus.BAD_REQUEST, String.format("O parâmetro %s não foi configurado.", parametroGeralEnum.name()));
            }

            return valor;
        } catch (ParametroNaoEncontradoException e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * When the main entity has no ParametroPix, the certificate bytes and the password both stay
     * null, but a DTO is still returned. isBbPayArrecadacaoConfigurado checks those bytes, while
     * executarRequisicaoBB hands them straight to RestTemplateUtils.
     */
    public CertificadoBBDTO buscarCertificadoBB() {
        // Buscar certificado digital BB
        ParametroPix parametroPix = parametroPixRepository.getByEntidade(contextService.getEntidadePrincipal());
        byte[] certificado = Optional.ofNullable(parametroPix)
                .map(ParametroPix::getCertificadoBancoBrasil)
                .orElse(null);

        String senhaCertificado = Optional.ofNullable(parametroPix)
                .map(ParametroPix::getSenhaCertificadoBancoBrasil)
                .orElse(null);

        return CertificadoBBDTO.builder()
                .arquivoCertificado(certificado)
                .senhaCertificado(senhaCertificado)
                .build();
    }

    /**
     * Resolves the Banco row by its fixed code and returns the first CNAB 240 parameter linked to
     * it, failing with EloValidationException if none exists.
     */
    public ParametroCNAB240 getParametroCnab240ByBanco() {
        return parametroCNAB240Repository.findFirstByBanco(bancoRepository.findOne(Banco.CODIGO_BANCO_BRASIL))
                .orElseThrow(() -> new EloValidationException("Parâmetro CNAB 240 não encontrado para o Banco do Brasil!"));
    }

    /**
     * BB Pay checkout credentials with BBPAY_SCOPE and BOLETO_HIBRIDO; because the map is empty
     * and there is no convenio, the URL, client id and secret all come from general parameters.
     */
    public BbOauth montarOauthBBPay() {
        return criarBBOauth(
                ParametroGeralEnum.BOLETO_BB_PAY_CLIENTID,
                ParametroGeralEnum.BOLETO_BB_PAY_CLIENTSECRET,
                BBPAY_SCOPE,
                IntegracaoTokenOperation.BOLETO_HIBRIDO,
                new HashMap<>());
    }

    /**
     * Uses the same BB Pay client id and secret as montarOauthBBPay, but with the arrecadação
     * scope and the CARTAO_CREDITO operation, which also selects the BB Pay branch in
     * executarRequisicaoBB.
     */
    public BbOauth montarOauthBBPayArrecadacao() {
        return criarBBOauth(
                ParametroGeralEnum.BOLETO_BB_PAY_CLIENTID,
                ParametroGeralEnum.BOLETO_BB_PAY_CLIENTSECRET,
                BBPAY_ARRECADACAO_SCOPE,
                IntegracaoTokenOperation.CARTAO_CREDITO,
                new HashMap<>());
    }

    public BbOauth montarOauthBB(IntegracaoTokenOperation operacao, Map<String, String> parametros, String scope) {
        return montarOauthBB(operacao, parametros, scope, null);
    }

    /**
     * Uses the standard BB OAuth client id and secret; when convenio is null, as in the
     * three-argument overload, resolution skips the convenio's own credentials.
     */
    public BbOauth montarOauthBB(IntegracaoTokenOperation operacao, Map<String, String> parametros, String scope, Convenio convenio) {
        return criarBBOauth(
                ParametroGeralEnum.BOLETO_BB_OAUTH_CLIENTID,
                ParametroGeralEnum.BOLETO_BB_OAUTH_CLIENTSECRET,
                scope,
                operacao,
                parametros,
                convenio);
    }

    public BbOauth criarBBOauth(
            ParametroGeralEnum clientId,
            ParametroGeralEnum clientSecret,
            String scope,
            IntegracaoTokenOperation operacao,
            Map<String, String> parametros) {
        return criarBBOauth(clientId, clientSecret, scope, operacao, parametros, null);
    }
    /**
     * Monta as credenciais OAuth do Banco do Brasil. A URL vem do mapa {@code parametros} ou do parâmetro geral;
     * clientId e clientSecret são resolvidos por {@link #resolveParametroBB}.
     */
    public BbOauth criarBBOauth(
            ParametroGeralEnum clientId,
            ParametroGeralEnum clientSecret,
            String scope,
            IntegracaoTokenOperation operacao,
            Map<String, String> parametros,
            Convenio convenio) {
        // parametros must not be null, because get is called on it directly. The URL is never
        // taken from the convenio: a map entry keyed by the enum's toString wins, otherwise the
        // general parameter is read, which may throw. clientId and clientSecret are resolved
        // independently, so one can come from the convenio and the other from a general parameter.
        return BbOauth.builder()
                .url(Optional.ofNullable(parametros.get(ParametroGeralEnum.BOLETO_BB_OAUTH_URL.toString()))
                        .orElseGet(() -> getParametro(ParametroGeralEnum.BOLETO_BB_OAUTH_URL)))
                .clientId(resolveParametroBB(convenio, clientId, parametros))
                .clientSecret(resolveParametroBB(convenio, clientSecret, parametros))
                .scope(scope)
                .codBanco(Banco.CODIGO_BANCO_BRASIL)
                .operacaoBanco(operacao)
                .idConvenio(Convenio.idSeCredencialPropria(convenio, clientId))
                .build();
    }

    /**
     * Uses the same precedence as the OAuth credentials, so a convenio credential for
     * BOLETO_BB_API_DEV_APP_KEY overrides both the map and the general parameter.
     */
    public String getDevAppKey(Convenio convenio, Map<String, String> parametros) {
        return resolveParametroBB(convenio, ParametroGeralEnum.BOLETO_BB_API_DEV_APP_KEY, parametros);
    }

    /**
     * Indica se a forma BB PAY Arrecadação está configurada na entidade (todos os parâmetros e o certificado).
     */
    public boolean isBbPayArrecadacaoConfigurado() {
        // Loads all five parameters in one query keyed by getValue instead of calling
        // getParametro, so an unset parameter yields false rather than a RestException.
        Map<String, ParametroGeral> parametros = parametroGeralService.findByModuloAndParametroIn(
                ModuloEnum.MODULO_TRIBUTARIO.getValue(),
                PARAMETROS_BB_PAY_ARRECADACAO.stream().map(ParametroGeralEnum::getValue).toList());
        boolean parametrosConfigurados = PARAMETROS_BB_PAY_ARRECADACAO.stream()
                .allMatch(parametro -> StringUtils.isNotEmpty(Optional.ofNullable(parametros.get(parametro.getValue()))
                        .map(ParametroGeral::getValor)
                        .orElse(null)));
        // The && short-circuits, so the certificate is loaded only when every parameter has a
        // value; an entity without ParametroPix, or with empty certificate bytes, gets false.
        return parametrosConfigurados && ArrayUtils.isNotEmpty(buscarCertificadoBB().getArquivoCertificado());
    }

    /**
     * Resolve um parâmetro BB na ordem: credencial própria do convênio &rarr; mapa {@code parametros}
     * &rarr; parâmetro geral do módulo tributário.
     */
    private String resolveParametroBB(Convenio convenio, ParametroGeralEnum parametro, Map<String, String> parametros) {
        // Example: a convenio holding its own BOLETO_BB_OAUTH_CLIENTID returns that value and the
        // map is ignored; with convenio null or no override, resolution moves on to the map.
        if (convenio != null) {
            Optional<String> override = convenio.getCredencial(parametro);
            if (override.isPresent()) {
                return override.get();
            }
        }
        // A key that is absent or mapped to null falls through to getParametro, which throws
        // RestException when the general parameter is missing or blank.
        return Optional.ofNullable(parametros.get(parametro.toString()))
                .orElseGet(() -> getParametro(parametro));
    }

    /**
     * A missing convenio surfaces as EloValidationException carrying the requested id, unlike
     * parameter lookups, which raise RestException.
     */
    public Convenio getConvenio(Long idConvenio) {
        return convenioService.findById(idConvenio)
                .orElseThrow(() -> new EloValidationException(String.format("Convênio %d não encontrado.", idConvenio)));
    }

    /**
     * Starts from BOLETO_BB_PAY_URL, appends recurso as path and always adds the gw-dev-app-key
     * parameter first. Entries of queryParam follow in the map's iteration order, and a null or
     * empty map adds nothing more. fromHttpUrl rejects a base value that is not an http or https
     * URL with IllegalArgumentException.
     */
    public String montarUrlBbPay(String recurso, Map<String, Object> queryParam) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(getParametro(ParametroGeralEnum.BOLETO_BB_PAY_URL))
                .path(recurso)
                .queryParam(GW_APP_KEY_BBPAY, getParametro(ParametroGeralEnum.BOLETO_BB_PAY_DEV_APP_KEY));

        if (queryParam != null && !queryParam.isEmpty()) {
            queryParam.forEach(builder::queryParam);
        }
        return builder.toUriString();
    }

    /**
     * Identical to montarUrlBbPay except that the base comes from BOLETO_BB_PAY_ARRECADACAO_URL;
     * both methods share the same dev app key parameter.
     */
    public String montarUrlBbPayArrecadacao(String recurso, Map<String, Object> queryParam) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(getParametro(ParametroGeralEnum.BOLETO_BB_PAY_ARRECADACAO_URL))
                .path(recurso)
                .queryParam(GW_APP_KEY_BBPAY, getParametro(ParametroGeralEnum.BOLETO_BB_PAY_DEV_APP_KEY));

        if (queryParam != null && !queryParam.isEmpty()) {
            queryParam.forEach(builder::queryParam);
        }
        return builder.toUriString();
    }

    /**
     * Prefers the concatenated error list when the exception message parses as
     * PagamentoBBPayErrorResponseDTO and hasErro is true; an unparsable message, or one without
     * errors, is returned unchanged.
     */
    public String tratarErrosBBPay(RestException e) {
        PagamentoBBPayErrorResponseDTO dtoErros = converteErroResposta(e.getMessage(), PagamentoBBPayErrorResponseDTO.class);
        return Optional.ofNullable(dtoErros)
                .filter(PagamentoBBPayErrorResponseDTO::hasErro)
                .map(PagamentoBBPayErrorResponseDTO::getErrosConcatenado)
                .orElse(e.getMessage());
    }

    /**
     * Null, empty or whitespace-only input is rejected before TipoPessoa.getFromCpfCnpj is called,
     * and a null result from it is rejected too, so a code is returned only for a document
     * TipoPessoa recognises.
     */
    public static Long retornarCodigoDocumento(String documento) {
        if (documento == null || documento.trim().isEmpty()) {
            throw new EloValidationException("Documento não pode ser nulo ou vazio.");
        }
        TipoPessoa tipoPessoa = TipoPessoa.getFromCpfCnpj(documento.toString());
        if (tipoPessoa == null) {
            throw new EloValidationException("Documento inválido. Deve ser CPF (11 dígitos) ou CNPJ (14 dígitos).");
        }
        return tipoPessoa.getCodigo();
    }

    /**
     * The integracao argument only chooses the RestTemplate; the credentials are always those from
     * montarOauthBBPay, whatever operation is passed.
     */
    public <T> JsonNode executarRequisicaoBB(HttpMethod metodo, String url, T requestBody,
                                             CertificadoBBDTO certificadoBBDTO, IntegracaoTokenOperation integracao) throws Exception {
        return executarRequisicaoBB(metodo, url, requestBody, certificadoBBDTO, integracao, montarOauthBBPay());
    }


    /**
     * Executa uma requisição para a API do Banco do Brasil
     *
     * @param metodo           Método HTTP (GET, POST, etc)
     * @param url              URL completa para a requisição
     * @param requestBody      Corpo da requisição (pode ser null para GET)
     * @param certificadoBBDTO Certificado digital BB
     * @param integracao       Tipo de operação (para determinar validação de certificado)
     * @param oAauth           Credenciais OAuth usadas para obter o token
     * @return Corpo da resposta como JsonNode
     * @throws Exception Se houver erro na comunicação ou configuração
     */
    public <T> JsonNode executarRequisicaoBB(HttpMethod metodo, String url, T requestBody,
                                             CertificadoBBDTO certificadoBBDTO, IntegracaoTokenOperation integracao,
                                             BbOauth oAauth) throws Exception {
        // The token is obtained through criarHeaders before any RestTemplate is built, so token
        // failures surface before the certificate is used.
        HttpHeaders headers = criarHeaders(oAauth);
        HttpEntity<T> requestEntity = new HttpEntity<>(requestBody, headers);

        // Decidir qual RestTemplate usar baseado no tipo de operação e ambiente
        if (integracao.equals(IntegracaoTokenOperation.BOLETO_HIBRIDO) ||
                integracao.equals(IntegracaoTokenOperation.CARTAO_CREDITO)) {
            if (!AmbienteUtils.getAmbiente(configurableEnvironment).equalsIgnoreCase("oxy")) {
                // Fora do ambiente "oxy", operações BB Pay não validam o certificado do servidor
                RestTemplate restTemplate = RestTemplateUtils.getRestTemplateNaoValidaCertificado(
                        certificadoBBDTO.getArquivoCertificado(),
                        certificadoBBDTO.getSenhaCertificado());
                ResponseEntity<JsonNode> response = restTemplate.exchange(url, metodo, requestEntity, JsonNode.class);
                return response.getBody();
            }
        }

        // Demais casos usam validação de certificado
        RestTemplate restTemplate = RestTemplateUtils.getRestTemplateComCertificado(
                certificadoBBDTO.getArquivoCertificado(),
                certificadoBBDTO.getSenhaCertificado(),
                null);
        // certificadoBBDTO must be non-null in both branches, since its getters are called
        // directly. The body may be null when the response has none, and exceptions from exchange
        // are not caught here.
        ResponseEntity<JsonNode> response = restTemplate.exchange(url, metodo, requestEntity, JsonNode.class);
        return response.getBody();
    }


}
