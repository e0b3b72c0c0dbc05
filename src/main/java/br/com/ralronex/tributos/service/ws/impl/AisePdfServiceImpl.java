/*
 * Builds links to AISE's PDF endpoints rather than downloading any file. Each public method picks
 * a URL template and passes its arguments to fetch. fetch logs in, puts the userKey first,
 * prefixes the configured external AISE URL and expands the template, and the resulting string
 * goes back to the caller. Templates are filled by position, so the argument order in each call
 * must follow the placeholder order in its template, whatever the parameter names are. The bean is
 * registered as "aisePdfServiceSoap" and, unlike the other services here, carries no @Profile.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.util.LoggerPrototype;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service("aisePdfServiceSoap")
public class AisePdfServiceImpl implements LoggerPrototype, AisePdfService {

    private static final Logger LOG = LoggerFactory.getLogger(AisePdfServiceImpl.class);

    /**
     * Placeholder names in these templates act only as labels; RestTemplate's URI handler fills
     * them left to right from the argument array, and uid is first in every template.
     */
    private static final String CARNE = "/imprimircarne?uid={UUID}&value={VALUE}";
    private static final String CARNE_COM_EXERCICIO = "/imprimircarne?uid={UUID}&value={VALUE}&exercicio={EXERCICIO}";
    private static final String CARNE_COM_FORMA_PAGAMENTO = "/imprimircarne?uid={UUID}&value={VALUE}&formaPagamento={FORMAPAGAMENTO}";
    private static final String BLOQUETO_EXERCICIO = "/imprimirbloqueto?uid={UUID}&value={VALUE}&exercicio={EXERCICIO}";
    private static final String BLOQUETO_PARCELADO_EXERCICIO = "/imprimirbloqueto?uid={UUID}&value={VALUE}&exercicio={EXERCICIO}&relatorio={RELATORIO}";
    private static final String BLOQUETO_REQUERIMENTO = "/imprimirbloqueto?uid={UUID}&value={VALUE}&exercicio={EXERCICIO}&relatorio={RELATORIO}&tiporelatorio={TIPORELATORIO}";
    private static final String DOCUMENTO_POR_RELATORIO = "/imprimirdocumento?uid={UUID}&value={VALUE}&valuetipo={VALUETIPO}&valueexercicio={VALUEEXERCICIO}&valuerelatorio={VALUERELATORIO}&valuetiporelatorio={VALUETIPORELATORIO}";
    private static final String BLOQUETO = "/imprimirbloqueto?uid={UUID}&value={VALUE}";
    private static final String BLOQUETO_ITBI = "/imprimirbloquetoitbi?uid={UUID}&bloqueto={bloqueto}&idsequencia={idsequencia}&tiporelatorio={tiporelatorio}&relatorio={relatorio}";
    private static final String DOCUMENTO = "/imprimirdocumento?uid={UUID}&value={VALUE}&valuetipo={VALUETIPO}&valueexercicio={VALUEEXERCICIO}";
    private static final String DEBITO = "/imprimirdebitos?uid={UUID}&tipocadastro={tipocadastro}&cadastrogeral={cadastrogeral}";
    /**
     * cnpjcpf and tipopessoa are fixed as the literal text null, so only uid, tipocadastro and
     * cadastrogeral take values.
     */
    private static final String SITUACAOBYCADASTRO = "/imprimirsituacaocadastral?uid={UUID}&tipocadastro={tipocadastro}&cadastrogeral={cadastrogeral}&cnpjcpf=null&tipopessoa=null";
    /**
     * tipocadastro and cadastrogeral are fixed to 0 here, so only uid, cnpjcpf and tipopessoa take
     * values.
     */
    private static final String SITUACAOBYCNPJ = "/imprimirsituacaocadastral?uid={UUID}&tipocadastro=0&cadastrogeral=0&cnpjcpf={cnpjcpf}&tipopessoa={tipopessoa}";

    private final RestTemplate restTemplate;
    private final TributosProperties tributosProperties;
    private final AiseLoginServiceImpl aiseLoginService;

    public AisePdfServiceImpl(RestTemplate restTemplate, TributosProperties tributosProperties, AiseLoginServiceImpl aiseLoginService) {
        this.restTemplate = restTemplate;
        this.tributosProperties = tributosProperties;
        this.aiseLoginService = aiseLoginService;
    }

    /**
     * Despite its name, this sends no HTTP request and only returns the expanded URL string; it
     * calls login() once per link, so each link carries the userKey from its own login.
     */
    private String fetch(String tipoRequisicaoDocumento, Object... params) {
        try {
            // ArrayUtils.add inserts the key at index 0 and shifts the caller's arguments one
            // place right, matching uid as the first placeholder; for example fetch(CARNE, 42L)
            // expands with [key, 42] into <externalUrl>/imprimircarne?uid=<key>&value=42.
            final Object[] callParams = ArrayUtils.add(params, 0, aiseLoginService.login().getUserKey());
            // Logs only the caller's arguments; the userKey added above is not part of params.
            LOG.debug("Párametros recebidos para gerar pdf: {} ", params);
            // Plain string concatenation: every template starts with a slash, so a trailing slash
            // on wsExternalUrl would give a double slash in the link.
            final String requestUrl = tributosProperties.getAise().getWsExternalUrl().concat(tipoRequisicaoDocumento);
            LOG.debug("ExternalUrl retornada para gerar relatório: {}", requestUrl);
            return restTemplate.getUriTemplateHandler().expand(requestUrl, callParams).toString();
        } catch (Throwable e) {
            throw e;
        }
    }


    @Override
    public String fetchCarne(Long value) {
        return fetch(CARNE, value);
    }

    public String fetchBloqueto(Long value) {
        return fetch(BLOQUETO, value);
    }

    @Override
    public String fetchDocumento(Long value, Long valueTipo, Long exercicio) {
        return fetch(DOCUMENTO, value, valueTipo, exercicio);
    }

    @Override
    public String fetchCarneComExercicio(Long value, Long exercicio) {
        return fetch(CARNE_COM_EXERCICIO, value, exercicio);
    }

    @Override
    public String fetchCarnePorFormaPagamento(Long value, Long formaPagamento) {
        return fetch(CARNE_COM_FORMA_PAGAMENTO, value, formaPagamento);
    }

    @Override
    public String fetchBloquetoByExercicio(Long value, Long exercicioBoleto) {
        return fetch(BLOQUETO_EXERCICIO, value, exercicioBoleto);
    }

    /**
     * The AISE template has no due-date slot, so dataVencimento is not sent.
     */
    @Override
    public String fetchBloquetoByExercicio(Long value, Long exercicioBoleto, LocalDate dataVencimento) {
        return fetch(BLOQUETO_EXERCICIO, value, exercicioBoleto);
    }

    @Override
    public String fetchBloquetoParceladoByExercicio(List<Long> value, Long exercicioBoleto, Long relatorio) {
        // The ids are joined into one comma-separated value, so [10, 11] fills the value
        // placeholder with "10,11"; an empty list gives an empty value, and the list itself must
        // not be null.
        return fetch(BLOQUETO_PARCELADO_EXERCICIO, value.stream().map(String::valueOf).collect(Collectors.joining(",")), exercicioBoleto, relatorio);
    }

    @Override
    public String fetchBoletoRequerimento(Long value, Long exercicioBoleto, Long relatorio, String tipoRelatorio) {
        return fetch(BLOQUETO_REQUERIMENTO, value, exercicioBoleto, relatorio, tipoRelatorio);
    }

    /**
     * As in the overload above; the AISE template has no due-date slot.
     */
    @Override
    public String fetchBoletoRequerimento(Long value, Long exercicioBoleto, Long relatorio, String tipoRelatorio, LocalDate dataVencimento) {
        return fetch(BLOQUETO_REQUERIMENTO, value, exercicioBoleto, relatorio, tipoRelatorio);
    }

    @Override
    public String fetchDocumentoPorRelatorio(Long value, Long valueTipo, Long exercicio, Long relatorio, String tipoRelatorio) {
        // Argument order follows the template: value, valuetipo, valueexercicio, valuerelatorio,
        // then valuetiporelatorio.
        return fetch(DOCUMENTO_POR_RELATORIO, value, valueTipo, exercicio, relatorio, tipoRelatorio);
    }

    @Override
    public String fetchDebitos(Integer tipoCadastro, Long cadastroGeral) {
        return fetch(DEBITO, tipoCadastro, cadastroGeral);
    }

    @Override
    public String fetchSituacaoCadastralByCadastro(Integer tipoCadastro, Long cadastroGeral) {
        return fetch(SITUACAOBYCADASTRO, tipoCadastro, cadastroGeral);
    }

    @Override
    public String fetchSituacaoCadastralByCnpj(String tipoPessoa, String cnpjCpf) {
        // Arguments are passed in the opposite order to the method's parameters because the
        // template has cnpjcpf before tipopessoa.
        return fetch(SITUACAOBYCNPJ, cnpjCpf, tipoPessoa);
    }

    @Override
    public String fetchBloquetoItbi(Long bloqueto, Long idSequencia, String tipoRelatorio, Long relatorio) {
        // Order follows the template: bloqueto, idsequencia, tiporelatorio, then relatorio.
        return fetch(BLOQUETO_ITBI, bloqueto, idSequencia, tipoRelatorio, relatorio);
    }
}
