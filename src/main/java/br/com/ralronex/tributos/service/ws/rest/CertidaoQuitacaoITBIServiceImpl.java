/*
 * Issues an ITBI tax-discharge certificate either by forwarding the request to a remote web
 * service or by building it locally. The public entry point picks the path. On-premise
 * environments, and tenants without the feature toggle, use the web service. Otherwise the local
 * path validates the parameters, loads the latest matching declaration for the principal entity,
 * and checks that it is active and that its debt is settled. It then has the document service
 * generate the certificate and maps the result into the same response type the web service
 * returns.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoImobiliarioItbi;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.params.CertidaoQuitacaoITBIParams;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CertidaoQuitacaoITBIService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DocumentoFinalidadeService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoQuitacaoITBIResposta;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Primary;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import static org.apache.commons.lang3.ObjectUtils.allNotNull;
import static org.apache.commons.lang3.ObjectUtils.allNull;
import static org.apache.commons.lang3.ObjectUtils.anyNull;

@Slf4j
@Primary
@Service
@RequiredArgsConstructor
public class CertidaoQuitacaoITBIServiceImpl implements CertidaoQuitacaoITBIService {

    private final RestTemplate restTemplate;
    private final TributosProperties tributosProperties;
    /**
     * Supplies a fresh token on every web-service call; the token is not cached here.
     */
    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final ConfigurableEnvironment configurableEnvironment;
    private final FeatureToggleClient featureToggleClient;
    /**
     * Shared by the three query methods; every query built here is HQL over mapped entities, not
     * native SQL.
     */
    private final EntityManager em;
    private final ContextService contextService;
    private final DocumentoService documentoService;
    private final CadastroGeralService cadastroGeralService;
    private final DocumentoFinalidadeService documentoFinalidadeService;

    @Override
    public GeraCertidaoQuitacaoITBIResposta geraCertidaoQuitacaoITBI(final CertidaoQuitacaoITBIParams params) {
        log.debug("Gerando certidão de quitação de itbi com parametros: " +
                "tipoCadastro {}, cadastroGeral {}, codigoITBI {} e exercicioITBI {}", params.getTipoCadastro(),
                params.getCadastroGeral(), params.getCodigoITBI(), params.getExercicioITBI());

        // Ambiente on-premise ou feature desabilitada: gera via webservice
        final boolean isOnPremise = AmbienteUtils.isOnPremiseEnvironment(configurableEnvironment);
        // The `||` short-circuits, so on-premise requests never consult the feature toggle client.
        // For example, a cloud tenant with the toggle off gets `false || !false`, which is true
        // and selects the web service.
        final boolean usaWebService = isOnPremise || !isFeatureEnabled(FeatureToggleEnum.GERA_CERTIDAO_QUITACAO_ITBI_OXY);

        return usaWebService ? gerarViaWebService(params) : gerarViaOxy(params);
    }

    /**
     * The parameters go out unchanged as the JSON body. None of the validator checks run on this
     * path; any validation is left to the remote service.
     */
    public GeraCertidaoQuitacaoITBIResposta gerarViaWebService(CertidaoQuitacaoITBIParams params) {
        log.debug("Gerando certidão de quitação de itbi via WEBSERVICE");

        // Faz login
        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();

        // Salva token nos headers
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The login result's ID token is sent as a bearer credential; a new login is made for each
        // certificate request.
        headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + loginResposta.getIdToken());

        // Cria entrada para envio
        HttpEntity<CertidaoQuitacaoITBIParams> entity = new HttpEntity<>(params, headers);

        // The fixed endpoint path, including its trailing slash, is appended to the configured
        // base URL, so the base URL should not end with a slash.
        ResponseEntity<GeraCertidaoQuitacaoITBIResposta> response = restTemplate.exchange(
                tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tcertidao/gerarCertidaoQuitacaoITBI/",
                HttpMethod.POST,
                entity,
                GeraCertidaoQuitacaoITBIResposta.class);

        return response.getBody();
    }

    /**
     * The steps run in order: parameter errors surface as BAD_REQUEST before any database access,
     * and declaration problems surface before any document is generated.
     */
    public GeraCertidaoQuitacaoITBIResposta gerarViaOxy(CertidaoQuitacaoITBIParams params) {
        log.debug("Gerando certidão de quitação de itbi via OXY");
        validateParametros(params);

        final ImobiliarioItbi imobiliarioITBI = getImobiliarioITBI(params);

        validateImobiliarioITBI(imobiliarioITBI);

        final DocumentoDTO documentoGerado = gerarCertidao(imobiliarioITBI, params);
        return mapToGeraCertidaoResposta(documentoGerado);
    }

    private void validateParametros(CertidaoQuitacaoITBIParams params) {
        GeracaoCertidaoQuitacaoITBIServiceValidator.validate(params);
    }

    private boolean isFeatureEnabled(final FeatureToggleEnum featureToggle) {
        return featureToggleClient.isFeatureEnabledByTenant(
                Modulo.OXY_TRIBUTOS,
                featureToggle.name());
    }

    /**
     * Builds the query incrementally and always restricts it to the principal entity. Each
     * identifier pair is added only when both of its members are present. Because the validator
     * rejects half-filled pairs and the all-empty case, at least one pair is complete here. For
     * example, tipoCadastro 1 with cadastroGeral 123 and no ITBI code filters by registration
     * only.
     */
    private ImobiliarioItbi getImobiliarioITBI(final CertidaoQuitacaoITBIParams params) {
        Map<String,Object> queryParams = new HashMap<>();
        final StringBuilder hql = new StringBuilder("""
            select itbi
            from ImobiliarioItbi itbi
            where itbi.entidade = :entidade
        """);
        queryParams.put("entidade", contextService.getEntidadePrincipal());

        if (allNotNull(params.getTipoCadastro(), params.getCadastroGeral())) {
            hql.append("""
                and itbi.tipoCadastro = :tipoCadastro
                and itbi.cadastroGeral = :cadastroGeral
            """);
            // The integer code is widened to long and converted to the enum the entity field is
            // mapped with.
            queryParams.put("tipoCadastro", TipoCadastro.fromValue(params.getTipoCadastro().longValue()));
            queryParams.put("cadastroGeral", params.getCadastroGeral());
        }

        if (allNotNull(params.getExercicioITBI(), params.getCodigoITBI())) {
            hql.append("""
                and itbi.exercicio = :exercicioITBI
                and itbi.codigoItbi = :codigoITBI
            """);
            // Both values are widened to long to match the mapped field types.
            queryParams.put("exercicioITBI", params.getExercicioITBI().longValue());
            queryParams.put("codigoITBI", params.getCodigoITBI().longValue());
        }
        // Each appended text block ends with a line break, so the clauses never run together.
        hql.append("order by itbi.id desc");
        final TypedQuery<ImobiliarioItbi> query = em.createQuery(hql.toString(), ImobiliarioItbi.class);
        queryParams.forEach(query::setParameter);
        // Together with the descending id order, this keeps only the most recently created
        // declaration when several match, such as several ITBI declarations on one property.
        query.setMaxResults(1);

        return query.getResultList().stream().findFirst().orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, "Não foi encontrado declaração para os parâmetros"));

    }

    /**
     * Checks run from cheapest to most expensive: missing situation, cancellation, and no
     * generated debt are rejected before any payment query runs.
     */
    private void validateImobiliarioITBI(ImobiliarioItbi itbi) {
        if (itbi.getSituacao() == null) {
            throw new RestException(HttpStatus.UNPROCESSABLE_ENTITY, "Declaração sem situação");
        } else if (TipoSituacaoImobiliarioItbi.CANCELADO.equals(itbi.getSituacao())) {
            throw new RestException(HttpStatus.UNPROCESSABLE_ENTITY, "Declaração cancelada");
        } else if (!itbi.getDebitoGerado()) {
            throw new RestException(HttpStatus.UNPROCESSABLE_ENTITY, "Declaração sem débito gerado");
        }

        final boolean isParcelado = itbi.getIdParcelamento() != null;
        // `&&` binds tighter than `||`. A declaration without an installment agreement needs a
        // paid debt, while one with an agreement must have no open installment parcel. Either
        // failure gives the same message.
        if (!isParcelado && !isDebitoPago(itbi) ||
                isParcelado && isDebitoParceladoEmAberto(itbi)) {
            throw new RestException(HttpStatus.UNPROCESSABLE_ENTITY, "Declaração sem débito pago");
        }
    }

    /**
     * Looks for a debt matching the declaration's entity, year, registration, payment slip and
     * sub-debt. It answers true as soon as one such debt has no parcel outside the settled states;
     * a single row is enough.
     */
    private boolean isDebitoPago(final ImobiliarioItbi itbi) {
        final String hql = """
             select debito.id
             from Debito debito
             where debito.entidade = :entidade
               and debito.exercicio = :exercicio
               and debito.cadastroGeral.tipoCadastro = :tipoCadastro
               and debito.cadastroGeral.cadastroGeral = :cadastroGeral
               and debito.guiaRecolhimento = :guiaRecolhimento
               and debito.subDivida = :subDivida
               and not exists (
                   select debito2.id
                   from Debito debito2
                       join debito2.parcelas parcela
                       join parcela.situacaoDebito situacao
                   where situacao.tipoSituacaoParcela not in (:situacoesBaixadas)
                   and debito2 = debito
               )
        """;

        TypedQuery<Long> query = em.createQuery(hql, Long.class);
        query.setMaxResults(1);
        query.setParameter("entidade", itbi.getEntidade());
        query.setParameter("exercicio", itbi.getExercicio());
        query.setParameter("tipoCadastro", itbi.getTipoCadastro());
        query.setParameter("cadastroGeral", itbi.getCadastroGeral());
        query.setParameter("guiaRecolhimento", itbi.getGuiaRecolhimento());
        query.setParameter("subDivida", itbi.getSubDivida());
        // PAGO, DACAO_EM_PAGAMENTO and PAGO_POR_PIX are the settled states; a parcel in any other
        // state makes its debt count as unpaid.
        query.setParameter("situacoesBaixadas", List.of(TipoSituacaoParcela.PAGO, TipoSituacaoParcela.DACAO_EM_PAGAMENTO, TipoSituacaoParcela.PAGO_POR_PIX));

        return !query.getResultList().isEmpty();
    }
    
    /**
     * The null guard returns false on its own, although the caller only reaches this method when
     * an installment id exists.
     */
    private boolean isDebitoParceladoEmAberto(ImobiliarioItbi itbi) {
        if (itbi.getIdParcelamento() == null) {
            return false;
        }

        // Matches when any parcel of the agreement's new debts is unsettled. A reversed agreement
        // (`estornado = true`) never matches, so it is reported as not open.
        final String hql = """
            select parcelamento.id
            from Parcelamento parcelamento
                join parcelamento.debitosNovos debitos
                join debitos.parcelas parcelas
                join parcelas.situacaoDebito situacaoParcela
            where parcelamento.id = :idParcelamento
            and parcelamento.estornado = false
            and situacaoParcela.tipoSituacaoParcela not in (:situacaoParcelaBaixada)
        """;

        final TypedQuery<Long> query = em.createQuery(hql, Long.class);
        query.setMaxResults(1);
        query.setParameter("idParcelamento", itbi.getIdParcelamento());
        query.setParameter("situacaoParcelaBaixada", List.of(TipoSituacaoParcela.PAGO, TipoSituacaoParcela.DACAO_EM_PAGAMENTO, TipoSituacaoParcela.PAGO_POR_PIX));

        return !query.getResultList().isEmpty();
    }

    /**
     * Only the document number, year and type are copied, so callers see the same three fields on
     * both generation paths.
     */
    private GeraCertidaoQuitacaoITBIResposta mapToGeraCertidaoResposta(final DocumentoDTO documentoDTO) {
        final GeraCertidaoQuitacaoITBIResposta response = new GeraCertidaoQuitacaoITBIResposta();
        response.setDocumento(documentoDTO.getDocumento());
        response.setExercicio(documentoDTO.getExercicio());
        response.setTipoDocumento(documentoDTO.getTipoDocumento());
        return response;
    }

    /**
     * The document type is passed both inside the DTO and as an argument to the document service.
     */
    private DocumentoDTO gerarCertidao(final ImobiliarioItbi imobiliarioITBI, final CertidaoQuitacaoITBIParams params) {
        final DocumentoGenericoDTO documentoGenericoDTO = getDocumentoGenericoDTO(imobiliarioITBI, params);
        return documentoService.gerar(documentoGenericoDTO, TipoDocumentoEnum.CERTIDAO_QUITACAO_ITBI);
    }

    private DocumentoGenericoDTO getDocumentoGenericoDTO(final ImobiliarioItbi imobiliarioItbi, final CertidaoQuitacaoITBIParams params) {
        final String usuario = getUsuario();
        final DocumentoGenericoDTO documentoGenericoDTO = new DocumentoGenericoDTO();

        // Marks the certificate as issued for a registration rather than for a person alone.
        documentoGenericoDTO.setPorCadastro(true);
        documentoGenericoDTO.setUsuario(usuario);
        // getUsuario substitutes "WEB" when no user is authenticated, so this flag is true for
        // anonymous requests.
        documentoGenericoDTO.setWeb("WEB".equals(usuario));
        documentoGenericoDTO.setTipoDocumento(TipoDocumentoEnum.CERTIDAO_QUITACAO_ITBI.getValue());
        // Only the first character of the requester type is used, e.g. "Fisica" becomes "F". The
        // validator rejects null and empty values, so substring cannot fail here.
        documentoGenericoDTO.setTipoPessoa(TipoPessoa.fromString(params.getTipoRequerente().substring(0,1)));
        documentoGenericoDTO.setPessoaCpfCnpj(params.getCpfRequerente());
        documentoGenericoDTO.setPessoaNome(params.getRequerente());
        documentoGenericoDTO.setIdSequenciaItbi(imobiliarioItbi.getId());
        // The issue date is the server's current local date.
        documentoGenericoDTO.setDataEmissao(LocalDate.now());
        documentoGenericoDTO.setObservacao(params.getObservacao());

        // The registration id, type and number are filled only when the registration is found;
        // otherwise these fields stay unset and generation proceeds without them.
        cadastroGeralService.findByTipoCadastroAndCadastroGeral(imobiliarioItbi.getTipoCadastro(), imobiliarioItbi.getCadastroGeral()).ifPresent(cadastro -> {
            documentoGenericoDTO.setIdCadastro(cadastro.getId());
            documentoGenericoDTO.setTipoCadastro(cadastro.getTipoCadastro().getValue());
            documentoGenericoDTO.setCadastroGeral(cadastro.getCadastroGeral());
        });

        // The requested purpose is matched by its sequence number, not its id. For example,
        // finalidade 2 selects the purpose whose sequence is 2 and stores that record's id. With
        // no match, the purpose id stays unset.
        documentoFinalidadeService.findByTipoDocumento(TipoDocumentoEnum.CERTIDAO_QUITACAO_ITBI.getValue()).stream()
                .filter(finalidade -> finalidade.getSequencia().equals(params.getFinalidade().longValue()))
                .findFirst().map(DocumentoFinalidade::getId)
                .ifPresent(documentoGenericoDTO::setIdFinalidade);

        return documentoGenericoDTO;
    }

    /**
     * Falls back to "WEB" when the security context yields no user name.
     */
    private String getUsuario(){
        return Optional.ofNullable(SecurityUtils.getUserAise()).orElse("WEB");
    }

    /**
     * Each check throws BAD_REQUEST at the first failure, so the client only ever sees one message
     * per request.
     */
    static class GeracaoCertidaoQuitacaoITBIServiceValidator {

        public static void validateDadosIniciais(CertidaoQuitacaoITBIParams params) {
            Integer tipoCadastro = params.getTipoCadastro();
            Long cadastro = params.getCadastroGeral();
            Integer exercicioItbi = params.getExercicioITBI();
            Integer codigoItbi = params.getCodigoITBI();

            // Rejects requests that identify neither a registration nor a declaration; any single
            // non-null field passes this check.
            if (allNull(tipoCadastro, cadastro, exercicioItbi, codigoItbi)) {
                throwBadRequest("Informe o cadastro ou a declaração itbi ");
            }
        }

        public static void validateDadosCadastrais(CertidaoQuitacaoITBIParams params) {
            Integer tipoCadastro = params.getTipoCadastro();
            Long cadastro = params.getCadastroGeral();

            // True only when exactly one of the pair is set. For example, tipoCadastro 1 with a
            // null cadastroGeral fails, while both null or both present pass.
            if (anyNull(tipoCadastro, cadastro) && !allNull(tipoCadastro, cadastro)) {
                throwBadRequest("Tipo cadastro e cadastro geral não informados corretamente");
            }
        }

        public static void validateDadosDaDeclaracaoITBI(CertidaoQuitacaoITBIParams params) {
            Integer exercicioITBI = params.getExercicioITBI();
            Integer codigoITBI = params.getCodigoITBI();

            // Applies the same exactly-one rule as the registration pair, here to the declaration
            // year and code.
            if (anyNull(exercicioITBI, codigoITBI) && !allNull(exercicioITBI, codigoITBI)) {
                throwBadRequest("Código e exercício da declaração ITBI não informados corretamente");
            }
        }

        public static void validateRequerente(CertidaoQuitacaoITBIParams params) {
            // The requester name and CPF are only checked for null, so empty strings pass. The
            // type is also checked for emptiness because its first character is read later.
            if (params.getRequerente() == null) {
                throwBadRequest("Informe o requerente");
            }
            if (params.getTipoRequerente() == null || params.getTipoRequerente().isEmpty()) {
                throwBadRequest("informe o tipo pessoa do requerente");
            }
            if (params.getCpfRequerente() == null) {
                throwBadRequest("Informe o CPF do requerente");
            }
        }

        public static void validateFinalidade(CertidaoQuitacaoITBIParams params) {
            // The purpose must be present because its long value is compared against purpose
            // sequences during generation.
            if (params.getFinalidade() == null) {
                throwBadRequest("Informe o finalidade");
            }
        }

        /**
         * The order of these calls decides which message is reported when several fields are
         * wrong.
         */
        public static void validate(CertidaoQuitacaoITBIParams params) {
            validateDadosIniciais(params);
            validateDadosCadastrais(params);
            validateDadosDaDeclaracaoITBI(params);
            validateRequerente(params);
            validateFinalidade(params);
        }

        private static void throwBadRequest(String message) {
            throw new RestException(HttpStatus.BAD_REQUEST, message);
        }
    }
}
