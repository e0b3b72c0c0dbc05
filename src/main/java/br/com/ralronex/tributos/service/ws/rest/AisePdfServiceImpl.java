/*
 * Builds the address of a printable tax document (carnê, boleto, ITBI boleto, document, debt
 * statement, registration status) and returns it as a string without downloading anything. Each
 * public method hands two lazy suppliers to fetchRelatorio, which runs just one of them. On the
 * "onpremise" profile, or when the tenant's USE_REPORT_SERVER toggle is off, the Aise path runs
 * fetch, which logs in and puts the session token first in the URL. Otherwise the Oxy path runs
 * fetchImpressaoOxy, which expands the template against the tributos base URL and passes the
 * result to ImpressaoTokenService. Both paths fill template variables by position, so argument
 * order must match the template.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.service.ws.AiseLoginService;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.util.LoggerPrototype;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Marked primary so Spring prefers this bean when more than one AisePdfService candidate exists.
 */
@Primary
@Service
public class AisePdfServiceImpl implements LoggerPrototype, AisePdfService {

    private static final Logger LOG = LoggerFactory.getLogger(AisePdfServiceImpl.class);

    // Aise
    private static final String CARNE = "/imprimircarne?uid={UUID}&value={VALUE}";
    /**
     * Every Aise template begins with {UUID}, which fetch fills with the login token; each later
     * variable is filled by the position of the arguments that follow, not by its name.
     */
    private static final String CARNE_COM_EXERCICIO = "/imprimircarne?uid={UUID}&value={VALUE}&exercicio={EXERCICIO}";
    private static final String CARNE_COM_FORMA_PAGAMENTO = "/imprimircarne?uid={UUID}&value={VALUE}&formaPagamento={FORMAPAGAMENTO}";
    private static final String BLOQUETO_EXERCICIO = "/imprimirbloqueto?uid={UUID}&value={VALUE}&exercicio={EXERCICIO}";
    private static final String BLOQUETO_PARCELADO_EXERCICIO = "/imprimirbloqueto?uid={UUID}&value={VALUE}&exercicio={EXERCICIO}&relatorio={RELATORIO}";
    private static final String BLOQUETO_REQUERIMENTO = "/imprimirbloqueto?uid={UUID}&value={VALUE}&exercicio={EXERCICIO}&relatorio={RELATORIO}&tiporelatorio={TIPORELATORIO}";
    private static final String BLOQUETO_ITBI = "/imprimirbloquetoitbi?uid={UUID}&bloqueto={bloqueto}&idsequencia={idsequencia}&tiporelatorio={tiporelatorio}&relatorio={relatorio}";
    private static final String DOCUMENTO = "/imprimirdocumento?uid={UUID}&value={VALUE}&valuetipo={VALUETIPO}&valueexercicio={VALUEEXERCICIO}";
    private static final String DOCUMENTO_POR_RELATORIO = "/imprimirdocumento?uid={UUID}&value={VALUE}&valuetipo={VALUETIPO}&valueexercicio={VALUEEXERCICIO}&valuerelatorio={VALUERELATORIO}&valuetiporelatorio={VALUETIPORELATORIO}";
    private static final String DEBITO = "/imprimirdebitos?uid={UUID}&tipocadastro={tipocadastro}&cadastrogeral={cadastrogeral}";
    /**
     * Only tipocadastro and cadastrogeral vary here; cnpjcpf and tipopessoa are sent as the
     * literal text null.
     */
    private static final String SITUACAOBYCADASTRO = "/imprimirsituacaocadastral?uid={UUID}&tipocadastro={tipocadastro}&cadastrogeral={cadastrogeral}&cnpjcpf=null&tipopessoa=null";
    /**
     * The reverse case: tipocadastro and cadastrogeral are fixed at 0, and the two arguments fill
     * cnpjcpf and then tipopessoa, in that order.
     */
    private static final String SITUACAOBYCNPJ = "/imprimirsituacaocadastral?uid={UUID}&tipocadastro=0&cadastrogeral=0&cnpjcpf={cnpjcpf}&tipopessoa={tipopessoa}";

    // OXY
    private static final String CARNE_OXY = "/api/impressao?tipoImpressao=CARNE&carne={VALUE}";
    /**
     * Oxy templates carry no {UUID}, so the first argument fills the first variable; the expanded
     * URL is then handed to ImpressaoTokenService instead of carrying a login token.
     */
    private static final String CARNE_COM_EXERCICIO_OXY = "/api/impressao?tipoImpressao=CARNE&carne={VALUE}&exercicio={EXERCICIO}";
    private static final String CARNE_COM_FORMA_PAGAMENTO_OXY = "/api/impressao?tipoImpressao=CARNE&carne={VALUE}&formaPagamento={FORMAPAGAMENTO}";
    private static final String BLOQUETO_EXERCICIO_OXY = "/api/impressao?tipoImpressao=BOLETO&boletos={VALUE}&exercicio={EXERCICIO}";
    private static final String BLOQUETO_PARCELADO_EXERCICIO_OXY = "/api/impressao?tipoImpressao=BOLETO&boletos={VALUE}&exercicio={EXERCICIO}&relatorio={RELATORIO}";
    private static final String BLOQUETO_REQUERIMENTO_OXY = "/api/impressao?tipoImpressao=BOLETO&boletos={VALUE}&exercicio={EXERCICIO}&relatorio={RELATORIO}&tiporelatorio={TIPORELATORIO}";
    private static final String BLOQUETO_ITBI_OXY = "/api/impressao?tipoImpressao=BOLETO_ITBI&bloqueto={bloqueto}&idsequencia={idsequencia}&tiporelatorio={tiporelatorio}&relatorio={relatorio}";
    private static final String DOCUMENTO_OXY = "/api/impressao?tipoImpressao=DOCUMENTO&documento={VALUE}&tipoDocumento={VALUETIPO}&exercicio={VALUEEXERCICIO}";
    private static final String DOCUMENTO_POR_RELATORIO_OXY = "/api/impressao?tipoImpressao=DOCUMENTO&documento={VALUE}&tipoDocumento={VALUETIPO}&exercicio={VALUEEXERCICIO}&relatorio={VALUERELATORIO}&tiporelatorio={VALUETIPORELATORIO}";
    private static final String DEBITO_OXY = "/api/impressao?tipoImpressao=EXTRATO_DEBITOS&tipocadastro={tipocadastro}&cadastrogeral={cadastrogeral}";
    private static final String SITUACAOBYCADASTRO_OXY = "/api/impressao?tipoImpressao=SITUACAO_CADASTRAL&tipocadastro={tipocadastro}&cadastrogeral={cadastrogeral}";
    private static final String SITUACAOBYCNPJ_OXY = "/api/impressao?tipoImpressao=SITUACAO_CADASTRAL&cnpjcpf={cnpjcpf}&tipopessoa={tipopessoa}";

    /**
     * Used only for its URI template handler; no HTTP request is sent from this class.
     */
    private final RestTemplate restTemplate;

    private final TributosProperties tributosProperties;

    private final AiseLoginService aiseLoginService;

    private final FeatureToggleClient featureToggleClient;

    private final ImpressaoTokenService impressaoTokenService;

    /**
     * Read in fetchRelatorio to force the Aise path on the "onpremise" profile before the feature
     * toggle is consulted.
     */
    private final ConfigurableEnvironment environment;

    public AisePdfServiceImpl(final RestTemplate restTemplate, final TributosProperties tributosProperties, final AiseLoginService aiseLoginService, final FeatureToggleClient featureToggleClient,
            final ImpressaoTokenService impressaoTokenService, final ConfigurableEnvironment environment) {
        this.restTemplate = restTemplate;
        this.tributosProperties = tributosProperties;
        this.aiseLoginService = aiseLoginService;
        this.featureToggleClient = featureToggleClient;
        this.impressaoTokenService = impressaoTokenService;
        this.environment = environment;
    }

    /**
     * Only one supplier is ever run, so the other path does no work; in particular, the Aise login
     * in fetch happens only when the Aise path is chosen. The profile check comes first, so on
     * "onpremise" the toggle client is never called.
     */
    private String fetchRelatorio(Supplier<String> impressaoAise, Supplier<String> impressaoOxy) {
        if (environment.matchesProfiles("onpremise")) {
            return impressaoAise.get();
        }
        // Outside "onpremise", the tenant-level USE_REPORT_SERVER toggle of the OXY_TRIBUTOS
        // module decides: enabled selects Oxy, disabled selects Aise.
        return featureToggleClient.isFeatureEnabledByTenant(Modulo.OXY_TRIBUTOS, FeatureToggleEnum.USE_REPORT_SERVER.name()) ? impressaoOxy.get() : impressaoAise.get();
    }

    /**
     * Produces an Aise URL with the login token as argument 0 and the caller's values after it,
     * matching the {UUID}-first layout. Example: fetch(CARNE, 42L) with token T gives the external
     * URL followed by "/imprimircarne?uid=T&value=42".
     */
    private String fetch(final String tipoRequisicaoDocumento, Object... params) {
        // A new login is requested on every call. The token is prepended, not appended, because
        // expansion is positional.
        Object[] callParams = ArrayUtils.add(params, 0, aiseLoginService.login().getIdToken());
        // params, not callParams, is logged, so the token inserted at position 0 does not appear
        // in this line.
        LOG.debug("P\u00e2rametros recebidos para gerar pdf: {} ", Arrays.toString(params));

        String requestUrl = tributosProperties.getAise().getWsExternalUrl().concat(tipoRequisicaoDocumento);

        LOG.debug("ExternalUrl retornada para gerar relatório: {}", requestUrl);

        // Expansion with an array fills variables in order of appearance; too few values makes the
        // handler throw, and extra values are ignored.
        return restTemplate.getUriTemplateHandler().expand(requestUrl, callParams).toString();
    }

    /**
     * Oxy counterpart of fetch without a due date. It does no login, takes its base URL from the
     * tributos service settings, and returns whatever anexarToken makes of the expanded URL.
     */
    private String fetchImpressaoOxy(String url, Object... params) {
        // Produces a new array whose runtime type is Object[], even if the caller passed a typed
        // array, for the positional expand call.
        Object[] callParams = Arrays.copyOf(params, params.length, Object[].class);
        LOG.debug("P\u00e2rametros recebidos para gerar pdf: {} ", callParams);

        String requestUrl = tributosProperties.getAtributosAmbienteService().getTributosBaseUrl().concat(url);

        LOG.debug("ExternalUrl retornada para gerar relatório: {}", requestUrl);

        String urlExpandida = restTemplate.getUriTemplateHandler().expand(requestUrl, callParams).toString();
        return impressaoTokenService.anexarToken(urlExpandida);
    }

    /**
     * Same as the other overload, except that the due date goes to the token service, not into the
     * URL template. When the second argument is a LocalDate, Java picks this overload; calls
     * without one resolve to the other.
     */
    private String fetchImpressaoOxy(String url, LocalDate dataVencimento, Object... params) {
        Object[] callParams = Arrays.copyOf(params, params.length, Object[].class);
        LOG.debug("P\u00e2rametros recebidos para gerar pdf: {} ", callParams);

        String requestUrl = tributosProperties.getAtributosAmbienteService().getTributosBaseUrl().concat(url);

        LOG.debug("ExternalUrl retornada para gerar relatório: {}", requestUrl);

        String urlExpandida = restTemplate.getUriTemplateHandler().expand(requestUrl, callParams).toString();
        return impressaoTokenService.anexarToken(urlExpandida, dataVencimento);
    }

    @Override
    public String fetchCarne(Long value) {
        return fetchRelatorio(() -> fetch(CARNE, value), () -> fetchImpressaoOxy(CARNE_OXY, value));
    }

    @Override
    public String fetchCarneComExercicio(Long value, Long exercico) {
        return fetchRelatorio(() -> fetch(CARNE_COM_EXERCICIO, value, exercico), () -> fetchImpressaoOxy(CARNE_COM_EXERCICIO_OXY, value, exercico));
    }

    @Override
    public String fetchCarnePorFormaPagamento(Long value, Long formaPagamento) {
        return fetchRelatorio(() -> fetch(CARNE_COM_FORMA_PAGAMENTO, value, formaPagamento), () -> fetchImpressaoOxy(CARNE_COM_FORMA_PAGAMENTO_OXY, value, formaPagamento));
    }

    @Override
    public String fetchBloquetoByExercicio(Long value, Long exercicioBoleto) {
        return fetchRelatorio(() -> fetch(BLOQUETO_EXERCICIO, value, exercicioBoleto), () -> fetchImpressaoOxy(BLOQUETO_EXERCICIO_OXY, value, exercicioBoleto));
    }

    @Override
    public String fetchBloquetoByExercicio(Long value, Long exercicioBoleto, LocalDate dataVencimento) {
        // Only the Oxy path uses dataVencimento; the Aise URL is the same one the two-argument
        // overload builds.
        return fetchRelatorio(() -> fetch(BLOQUETO_EXERCICIO, value, exercicioBoleto), () -> fetchImpressaoOxy(BLOQUETO_EXERCICIO_OXY, dataVencimento, value, exercicioBoleto));
    }

    @Override
    public String fetchBloquetoParceladoByExercicio(List<Long> value, Long exercicioBoleto, Long relatorio) {
        // Both templates take the ids as one comma-separated value, e.g. [10, 20, 30] becomes
        // "10,20,30". An empty list gives an empty string, and a null element becomes "null".
        // Joining before fetchRelatorio lets both suppliers share the string.
        String ids = value.stream().map(String::valueOf).collect(Collectors.joining(","));
        return fetchRelatorio(() -> fetch(BLOQUETO_PARCELADO_EXERCICIO, ids, exercicioBoleto, relatorio),
                () -> fetchImpressaoOxy(BLOQUETO_PARCELADO_EXERCICIO_OXY, ids, exercicioBoleto, relatorio));
    }

    @Override
    public String fetchBoletoRequerimento(Long value, Long exercicioBoleto, Long relatorio, String tipoRelarotio) {
        return fetchRelatorio(() -> fetch(BLOQUETO_REQUERIMENTO, value, exercicioBoleto, relatorio, tipoRelarotio),
                () -> fetchImpressaoOxy(BLOQUETO_REQUERIMENTO_OXY, value, exercicioBoleto, relatorio, tipoRelarotio));
    }

    @Override
    public String fetchBoletoRequerimento(Long value, Long exercicioBoleto, Long relatorio, String tipoRelarotio, LocalDate dataVencimento) {
        // As in the boleto overload, dataVencimento reaches only the Oxy path.
        return fetchRelatorio(() -> fetch(BLOQUETO_REQUERIMENTO, value, exercicioBoleto, relatorio, tipoRelarotio),
                () -> fetchImpressaoOxy(BLOQUETO_REQUERIMENTO_OXY, dataVencimento, value, exercicioBoleto, relatorio, tipoRelarotio));
    }

    @Override
    public String fetchDocumentoPorRelatorio(Long value, Long valueTipo, Long exercicio, Long relatorio, String tipoRelatorio) {
        return fetchRelatorio(() -> fetch(DOCUMENTO_POR_RELATORIO, value, valueTipo, exercicio, relatorio, tipoRelatorio),
                () -> fetchImpressaoOxy(DOCUMENTO_POR_RELATORIO_OXY, value, valueTipo, exercicio, relatorio, tipoRelatorio));
    }

    @Override
    public String fetchDocumento(Long value, Long valueTipo, Long exercicio) {
        return fetchRelatorio(() -> fetch(DOCUMENTO, value, valueTipo, exercicio), () -> fetchImpressaoOxy(DOCUMENTO_OXY, value, valueTipo, exercicio));
    }

    @Override
    public String fetchDebitos(Integer tipoCadastro, Long cadastroGeral) {
        // tipoCadastro comes first in both debt templates, matching the argument order here.
        return fetchRelatorio(() -> fetch(DEBITO, tipoCadastro, cadastroGeral), () -> fetchImpressaoOxy(DEBITO_OXY, tipoCadastro, cadastroGeral));
    }

    @Override
    public String fetchSituacaoCadastralByCadastro(Integer tipoCadastro, Long cadastroGeral) {
        return fetchRelatorio(() -> fetch(SITUACAOBYCADASTRO, tipoCadastro, cadastroGeral), () -> fetchImpressaoOxy(SITUACAOBYCADASTRO_OXY, tipoCadastro, cadastroGeral));
    }

    @Override
    public String fetchSituacaoCadastralByCnpj(String tipoPessoa, String cnpjCpf) {
        // The arguments go in as cnpjCpf then tipoPessoa, the reverse of the signature, because
        // both templates list cnpjcpf before tipopessoa.
        return fetchRelatorio(() -> fetch(SITUACAOBYCNPJ, cnpjCpf, tipoPessoa), () -> fetchImpressaoOxy(SITUACAOBYCNPJ_OXY, cnpjCpf, tipoPessoa));
    }

    @Override
    public String fetchBloquetoItbi(Long bloqueto, Long idSequencia, String tipoRelatorio, Long relatorio) {
        // The ITBI templates place tiporelatorio before relatorio, so tipoRelatorio must be passed
        // ahead of relatorio here.
        return fetchRelatorio(() -> fetch(BLOQUETO_ITBI, bloqueto, idSequencia, tipoRelatorio, relatorio),
                () -> fetchImpressaoOxy(BLOQUETO_ITBI_OXY, bloqueto, idSequencia, tipoRelatorio, relatorio));
    }
}
