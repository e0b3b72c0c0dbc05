/*
 * Holds the three WebIss integration settings. It derives from them a consultation URL, a bodyless
 * request entity carrying the code in an autenticacao header, and a check that all three settings
 * are filled.
 */
package br.com.ralronex.tributos.dto.integracaowebiss;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

@Builder
@Data
public class ConsultaWebIssRequestParam {
    private static final String URL_CONSULTA_TEMPLATE = "https://%s.%s.com.br/ws/integracao/consulta-certidao-negativa/%s";

    private String enderecoIntegracao;

    private String empresaIss;

    private String codigoAutorizacao;

    public String getUrlConsulta(final String cpfCnpj) {
        return String.format(URL_CONSULTA_TEMPLATE, enderecoIntegracao, empresaIss, cpfCnpj);
    }

    public <T> HttpEntity<T> getAutenticacaoHeader() {
        final var headers = new HttpHeaders();
        headers.set("autenticacao", codigoAutorizacao);
        return new HttpEntity<T>(headers);
    }

    /**
     * Null or empty in any one field gives false; whitespace-only values still count as filled.
     */
    public boolean usaWebIss() {
        return StringUtils.isNotEmpty(enderecoIntegracao)
            && StringUtils.isNotEmpty(empresaIss)
            && StringUtils.isNotEmpty(codigoAutorizacao);
    }

}
