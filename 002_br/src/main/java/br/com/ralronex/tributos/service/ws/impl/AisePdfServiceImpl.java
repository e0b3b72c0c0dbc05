package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.service.ws.AiseLoginService;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.util.LoggerPrototype;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Builds report URLs on the AISE external address. No HTTP request is sent; callers receive the
 * URL string.
 */
@Service
public class AisePdfServiceImpl implements LoggerPrototype, AisePdfService {

    private static final Logger LOG = LoggerFactory.getLogger(AisePdfServiceImpl.class);

    /**
     * Placeholders are filled by position. {UUID} always receives the userKey, and the caller's
     * arguments follow in template order.
     */
    private static final String CARNE = "/imprimircarne?uid={UUID}&value={VALUE}";
    private static final String BLOQUETO = "/imprimirbloqueto?uid={UUID}&value={VALUE}";
    private static final String BLOQUETO_ITBI = "/imprimirbloquetoitbi?uid={UUID}&bloqueto={bloqueto}&idsequencia={idsequencia}&tiporelatorio={tiporelatorio}&relatorio={relatorio}";
    private static final String DOCUMENTO = "/imprimirdocumento?uid={UUID}&value={VALUE}&valuetipo={VALUETIPO}&valueexercicio={VALUEEXERCICIO}";
    private static final String DEBITO = "/imprimirdebitos?uid={UUID}&tipocadastro={tipocadastro}&cadastrogeral={cadastrogeral}";
    /**
     * The by-cadastro form sends the literal text "null" for cnpjcpf and tipopessoa. The by-CNPJ
     * form below fixes tipocadastro and cadastrogeral to 0.
     */
    private static final String SITUACAOBYCADASTRO = "/imprimirsituacaocadastral?uid={UUID}&tipocadastro={tipocadastro}&cadastrogeral={cadastrogeral}&cnpjcpf=null&tipopessoa=null";
    private static final String SITUACAOBYCNPJ = "/imprimirsituacaocadastral?uid={UUID}&tipocadastro=0&cadastrogeral=0&cnpjcpf={cnpjcpf}&tipopessoa={tipopessoa}";

    private final RestTemplate restTemplate;
    private final TributosProperties tributosProperties;
    private final AiseLoginService aiseLoginService;

    public AisePdfServiceImpl(RestTemplate restTemplate, TributosProperties tributosProperties, AiseLoginService aiseLoginService) {
        this.restTemplate = restTemplate;
        this.tributosProperties = tributosProperties;
        this.aiseLoginService = aiseLoginService;
    }

    private String fetch(String tipoRequisicaoDocumento, Object... params) {
        try {
            // The userKey is inserted at index 0 so it lands in {UUID}. For example,
            // fetchDocumento(10L, 2, 5) expands with [userKey, 10, 2, 5].
            final Object[] callParams = ArrayUtils.add(params, 0, aiseLoginService.login().getUserKey());
            // Only the caller's arguments are logged, not the userKey.
            LOG.debug("Párametros recebidos para gerar pdf: {} ", params);
            final String requestUrl = tributosProperties.getAise().getExternalUrl().concat(tipoRequisicaoDocumento);
            LOG.debug("ExternalUrl retornada para gerar relatório: {}", requestUrl);
            // expand with an array fills the variables in order of appearance and encodes the
            // values. The resulting URI is returned as a string.
            return restTemplate.getUriTemplateHandler().expand(requestUrl, callParams).toString();
        } catch (Throwable e) {
            throw e;
        }
    }


    @Override
    public String fetchCarne(Long value) {
        return fetch(CARNE, value);
    }

    @Override
    public String fetchBloqueto(Long value) {
        return fetch(BLOQUETO, value);
    }

    @Override
    public String fetchDocumento(Long value, Integer valueTipo, Integer exercicio) {
        return fetch(DOCUMENTO, value, valueTipo, exercicio);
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
        // cnpjCpf goes first, despite the parameter order, because the template lists cnpjcpf
        // before tipopessoa.
        return fetch(SITUACAOBYCNPJ, cnpjCpf, tipoPessoa);
    }

    @Override
    public String fetchBloquetoItbi(Long bloqueto, Long idSequencia, String tipoRelatorio, Long relatorio) {
        return fetch(BLOQUETO_ITBI, bloqueto, idSequencia, tipoRelatorio, relatorio);
    }
}
