/*
 * Generates property appraisal reports (laudos), prices them, and creates the debit to pay for
 * them. Generation goes to a remote web service when running on premise or when the tenant's
 * feature toggle is off, and otherwise builds the document locally through DocumentoService.
 * calcularValorLaudo multiplies a configured unit value by the number of registrations, and
 * gerarDebito assembles a debit request from general parameters and the ITBI payment term. The
 * batch method generates each laudo, loads the stored Documento, reattaches the laudo UUID taken
 * from the input, and saves it.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.EntidadeTributacao;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroItbi;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.GerarDebitoRequestDTO;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;
import br.com.ralronex.tributos.dto.ParamGeraDebitoLaudoDTO;
import br.com.ralronex.tributos.dto.ValoresLaudoDTO;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.service.AiseDebitoService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.EntidadeTributacaoService;
import br.com.ralronex.tributos.service.ExercicioService;
import br.com.ralronex.tributos.service.LaudoAvaliacaoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.ws.domain.GeraLaudoAvaliacaoEnvio;
import br.com.ralronex.tributos.ws.domain.GeraLaudoAvaliacaoResposta;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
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

@Slf4j
@Primary
@Service
@RequiredArgsConstructor
public class LaudoAvaliacaoServiceImpl implements LaudoAvaliacaoService {

    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final RestTemplate restTemplate;
    private final TributosProperties tributosProperties;
    private final ParametroGeralService parametroGeralService;
    private final AiseDebitoService debitoService;
    private final ExercicioService exercicioService;
    private final EntidadeService entidadeService;
    private final EntidadeTributacaoService entidadeTributacaoService;
    private final DocumentoService documentoService;
    private final FeatureToggleClient featureToggleClient;
    private final ConfigurableEnvironment environment;
    private final CadastroGeralService cadastroGeralService;

    /**
     * Payment term in days used when the ITBI parameter is absent or not positive.
     */
    private static final Long PRAZO_PAGAMENTO_PADRAO = 30L;

    @Override
    public GeraLaudoAvaliacaoResposta geraLaudoAvaliacao(Long cadastroGeral) {
        // Builds the request from the registration id alone, using the GeraLaudoAvaliacaoEnvio
        // constructor.
        return geraLaudoAvaliacao(new GeraLaudoAvaliacaoEnvio(cadastroGeral));
    }

    /**
     * Used as a method reference by the batch generation, one call per input DTO.
     */
    private GeraLaudoAvaliacaoResposta geraLaudoAvaliacao(DocumentoDTO laudoDocumentoDto) {
        return geraLaudoAvaliacao(new GeraLaudoAvaliacaoEnvio(laudoDocumentoDto));
    }

    public GeraLaudoAvaliacaoResposta geraLaudoAvaliacao(GeraLaudoAvaliacaoEnvio geraLaudoAvaliacaoEnvio) {
        log.debug("iniciando geração de laudo de avaliação para tipoCadastro={}, cadastroGeral={}, exercicio={}",
                geraLaudoAvaliacaoEnvio.getTipoCadastro(), geraLaudoAvaliacaoEnvio.getCadastroGeral(),
                geraLaudoAvaliacaoEnvio.getExercicio());

        final boolean isOnPremise = AmbienteUtils.isOnPremiseEnvironment(environment);
        // Because of short-circuit evaluation, the toggle service is not queried at all on
        // premise.
        final boolean usaWebService = isOnPremise
                || !isFeatureEnabled(FeatureToggleEnum.GERA_LAUDO_AVALIACAO_IMOBILIARIO_OXY);

        return usaWebService
                ? geraViaWebService(geraLaudoAvaliacaoEnvio)
                : gerarViaOxy(geraLaudoAvaliacaoEnvio);
    }

    private boolean isFeatureEnabled(FeatureToggleEnum featureToggleEnum) {
        return featureToggleClient.isFeatureEnabledByTenant(Modulo.OXY_TRIBUTOS, featureToggleEnum.name());
    }

    /**
     * Logs in on every call to obtain a fresh bearer token, then posts the request as JSON. The
     * returned body is passed through as is.
     */
    public GeraLaudoAvaliacaoResposta geraViaWebService(GeraLaudoAvaliacaoEnvio geraLaudoAvaliacaoEnvio) {
        log.debug("Gerando laudo de avaliação pelo WebService");
        HttpHeaders headers = new HttpHeaders();

        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();

        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + loginResposta.getIdToken());

        HttpEntity<GeraLaudoAvaliacaoEnvio> entity = new HttpEntity<>(geraLaudoAvaliacaoEnvio, headers);

        ResponseEntity<GeraLaudoAvaliacaoResposta> response = restTemplate.exchange(
                tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tcertidao/gerarLaudoAvaliacao/",
                HttpMethod.POST,
                entity,
                GeraLaudoAvaliacaoResposta.class);
        return response.getBody();
    }

    /**
     * The request's tipoDocumento selects the document type. Only identifying fields of the
     * generated document are returned, via mapResponse.
     */
    public GeraLaudoAvaliacaoResposta gerarViaOxy(GeraLaudoAvaliacaoEnvio geraLaudoAvaliacaoEnvio) {
        log.debug("Gerando laudo de avaliação pelo Oxy");

        TipoDocumentoEnum tipoDocumentoEnum = TipoDocumentoEnum.fromValue(geraLaudoAvaliacaoEnvio.getTipoDocumento());
        DocumentoGenericoDTO documentoGenericoDTO = mapToDocumentoGenerico(geraLaudoAvaliacaoEnvio);
        DocumentoDTO documentoDTO = documentoService.gerar(documentoGenericoDTO, tipoDocumentoEnum);

        return mapResponse(documentoDTO);
    }

    private DocumentoGenericoDTO mapToDocumentoGenerico(GeraLaudoAvaliacaoEnvio geraLaudoAvaliacaoEnvio) {
        DocumentoGenericoDTO documentoGenericoDTO = new DocumentoGenericoDTO();
        preencheCadastro(documentoGenericoDTO, geraLaudoAvaliacaoEnvio);
        documentoGenericoDTO.setTipoDocumento(geraLaudoAvaliacaoEnvio.getTipoDocumento());
        documentoGenericoDTO.setValorVenalInformado(geraLaudoAvaliacaoEnvio.getValorVenalInformado());
        // Marks the document as a web request and uses "WEB" as the user when the request carries
        // none.
        documentoGenericoDTO.setWeb(true);
        documentoGenericoDTO.setUsuario(ObjectUtils.firstNonNull(geraLaudoAvaliacaoEnvio.getUsuario(), "WEB"));

        // Requester data is copied only when a CPF/CNPJ is present. The person type is derived
        // from that number, and the name is copied even if null.
        Optional.ofNullable(geraLaudoAvaliacaoEnvio.getCpfRequerente())
                .ifPresent(cpfRequerente -> {
                    documentoGenericoDTO.setPessoaNome(geraLaudoAvaliacaoEnvio.getNomeRequerente());
                    documentoGenericoDTO.setPessoaCpfCnpj(cpfRequerente);
                    documentoGenericoDTO.setTipoPessoa(documentoService.getTipoPessoaByCpfCnpj(cpfRequerente));
                });

        return documentoGenericoDTO;
    }

    /**
     * Resolves the stored registration and fills the DTO from it rather than from the request. An
     * unknown registration raises a NOT_FOUND RestException before any document is generated.
     */
    private void preencheCadastro(DocumentoGenericoDTO dto, GeraLaudoAvaliacaoEnvio envio) {
        final TipoCadastro tipoCadastro = TipoCadastro.fromValue(envio.getTipoCadastro());
        final Long cadastroGeral = envio.getCadastroGeral();
        final CadastroGeral cadastro = cadastroGeralService.findByTipoCadastroAndCadastroGeral(
                tipoCadastro,
                cadastroGeral)
                .orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND,
                        String.format("Não encontrado cadastro %s do tipo %s", cadastroGeral,
                                tipoCadastro.getDescricao())));

        dto.setTipoCadastro(cadastro.getTipoCadastro().getValue());
        dto.setCadastroGeral(cadastro.getCadastroGeral());
        dto.setIdCadastro(cadastro.getId());
    }

    /**
     * Copies only number, type and exercise, which are enough for getDocumento to reload the
     * stored record.
     */
    private GeraLaudoAvaliacaoResposta mapResponse(DocumentoDTO documentoDTO) {
        GeraLaudoAvaliacaoResposta response = new GeraLaudoAvaliacaoResposta();
        response.setDocumento(documentoDTO.getDocumento());
        response.setTipoDocumento(documentoDTO.getTipoDocumento());
        response.setExercicio(documentoDTO.getExercicio());
        return response;
    }

    @Override
    public ValoresLaudoDTO calcularValorLaudo(List<Long> listCadastroGeral) {
        // A missing unit value parameter yields zero rather than an error.
        final BigDecimal valorUnitarioLaudo = parametroValorLaudoAvaliacaoItbi();

        ValoresLaudoDTO valoresLaudo = new ValoresLaudoDTO();
        valoresLaudo.setValorUnitario(valorUnitarioLaudo);
        // Example: a unit value of 50.00 with three ids gives 150.00. An empty list gives zero.
        valoresLaudo.setValorTotal(valorUnitarioLaudo.multiply(BigDecimal.valueOf(listCadastroGeral.size())));

        return valoresLaudo;
    }

    /**
     * Uses the main entity and the current exercise. The guia and receita parameters are
     * mandatory, and a missing one throws ParametroNaoEncontradoException before the debit service
     * is called. The amount is taken from the caller, not recomputed.
     */
    @Override
    public GerarDebitoResponseDTO gerarDebito(ParamGeraDebitoLaudoDTO param) {
        final Long entidade = entidadeService.findEntidadePrincipal().getId();
        final Long exercicio = exercicioService.getExercicio();

        GerarDebitoRequestDTO gerarDebitoRequestDTO = new GerarDebitoRequestDTO();
        gerarDebitoRequestDTO.setTipoCadastro(param.getTipoCadastroRequerente());
        gerarDebitoRequestDTO.setCadastroGeral(param.getCadastroGeralRequerente());
        gerarDebitoRequestDTO.setExercicio(exercicio);
        gerarDebitoRequestDTO.setEntidade(entidade);
        gerarDebitoRequestDTO.setGuiaRecolhimento(parametroGuiaLaudoAvaliacaoItbi());
        gerarDebitoRequestDTO.setReceita(parametroReceitaLaudoAvaliacaoItbi());
        gerarDebitoRequestDTO.setDataLancamento(LocalDate.now());
        // Due date is today plus the payment term, for example today plus 30 days by default.
        gerarDebitoRequestDTO.setDataVencimento(LocalDate.now().plusDays(parametroDiasPrazoPagamento(entidade, exercicio)));
        gerarDebitoRequestDTO.setValorPrincipal(param.getValorTotalLaudos());
        gerarDebitoRequestDTO.setObservacao(param.getObservacao());
        gerarDebitoRequestDTO.setTelaOrigemDebito("ITBI Online");

        return debitoService.geraDebito(gerarDebitoRequestDTO);
    }

    private BigDecimal parametroValorLaudoAvaliacaoItbi() {
        final BigDecimal valorUnitario = parametroGeralService.getParamValueAsBigDecimal(
                ParametroGeralEnum.AVALIACAO_ITBI_VALOR,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());

        if (valorUnitario == null) {
            return BigDecimal.valueOf(0);
        }

        return valorUnitario;
    }

    private Long parametroGuiaLaudoAvaliacaoItbi() {
        final Long guiaAvaliacaoItbi = parametroGeralService.getParamValueAsLong(
                ParametroGeralEnum.AVALIACAO_ITBI_GUIA,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());

        if (guiaAvaliacaoItbi == null) {
            throw new ParametroNaoEncontradoException(ParametroGeralEnum.AVALIACAO_ITBI_GUIA.getValue());
        }

        return guiaAvaliacaoItbi;
    }

    private String parametroReceitaLaudoAvaliacaoItbi() {
        final String receitaAvaliacaoItbi = parametroGeralService.getParamValueAsString(
                ParametroGeralEnum.AVALIACAO_ITBI_RECEITA,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());

        if (receitaAvaliacaoItbi == null) {
            throw new ParametroNaoEncontradoException(ParametroGeralEnum.AVALIACAO_ITBI_RECEITA.getValue());
        }

        return receitaAvaliacaoItbi;
    }

    /**
     * Example: an ITBI parameter of 15 gives 15 days, while 0, a missing parameter or a missing
     * entity configuration gives the default of 30.
     */
    private Long parametroDiasPrazoPagamento(Long entidade, Long exercicio) {
        Long prazoPagamento = PRAZO_PAGAMENTO_PADRAO;

        final EntidadeTributacao entidadeTributacao = entidadeTributacaoService.findByEntidadeIdAndExercicio(
                entidade,
                exercicio);

        if (entidadeTributacao != null) {
            final ParametroItbi parametroItbi = entidadeTributacao.getParametroITBI();
            if (parametroItbi != null
                    && parametroItbi.getPrazoPagamento() > 0) {
                prazoPagamento = parametroItbi.getPrazoPagamento();
            }
        }

        return prazoPagamento;
    }

    @Override
    public List<DocumentoDTO> gerarDocumentoLoteLaudoAvaliacao(List<DocumentoDTO> listCadastro) {
        // Maps each input's key to its laudo UUID before generation. Collectors.toMap throws
        // IllegalStateException on duplicate keys and NullPointerException on a null UUID, so such
        // input fails before any laudo is generated.
        Map<String, UUID> listCadastroMap = listCadastro.stream()
                .collect(Collectors.toMap(this::getTipoCadastroAndCadastroGeral, DocumentoDTO::getIdLaudo));

        // Each item is generated through the same toggle-based routing, reloaded as a Documento,
        // linked to its UUID and saved, then converted back to a DTO.
        return listCadastro.stream()
                .map(this::geraLaudoAvaliacao)
                .map(this::getDocumento)
                .map(documento -> {
                    // The lookup key from the saved document must match the key built from the
                    // input DTO, which is why both overloads use the same format.
                    documento.setIdLaudo(listCadastroMap.get(getTipoCadastroAndCadastroGeral(documento)));
                    return documentoService.save(documento, null);
                })
                .map(documentoService::getDocumentoDTO)
                .collect(Collectors.toList());
    }

    private Documento getDocumento(GeraLaudoAvaliacaoResposta laudoAvaliacao) {
        // Looks the generated document up under the main entity, using the exercise, type and
        // number from the generation response.
        final Long entidade = entidadeService.findEntidadePrincipal().getId();
        return documentoService.getDocumento(entidade, laudoAvaliacao.getExercicio(),
                laudoAvaliacao.getTipoDocumento(), laudoAvaliacao.getDocumento());
    }

    public String getTipoCadastroAndCadastroGeral(DocumentoDTO documentoDTO) {
        // Concatenates the two numbers without a separator, for example type 1 and registration
        // 234 give "1234".
        return String.format("%d%d", documentoDTO.getTipoCadastro().getValue(), documentoDTO.getCadastroGeral());
    }

    /**
     * Documento holds a CadastroGeral object, so its number is read from that nested entity to
     * match the DTO form.
     */
    public String getTipoCadastroAndCadastroGeral(Documento documento) {
        return String.format("%d%d", documento.getTipoCadastro().getValue(),
                documento.getCadastroGeral().getCadastroGeral());
    }
}
