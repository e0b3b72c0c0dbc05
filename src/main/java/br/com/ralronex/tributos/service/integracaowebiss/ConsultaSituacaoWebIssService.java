/*
 * Works out a taxpayer's debt-certificate status by asking the WebISS service over HTTP. When the
 * integration is off or any step fails, it falls back to the status the caller already has.
 * Request settings come from the per-tenant cache service. consultar reads them, sends a GET with
 * the cached authentication header, and unmarshals the XML body with JAXB into a response DTO.
 * Both private helpers log their failures and return null, and the Optional chain in consultar
 * turns that null into the fallback status.
 */
package br.com.ralronex.tributos.service.integracaowebiss;

import br.com.ralronex.tributos.domain.TipoCertidaoDebitos;
import br.com.ralronex.tributos.dto.integracaowebiss.ConsultaWebIssRequestParam;
import br.com.ralronex.tributos.dto.integracaowebiss.ConsultaWebIssSearchParam;
import br.com.ralronex.tributos.dto.integracaowebiss.WebIssResponseDTO;

import java.io.StringReader;
import java.util.Optional;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Slf4j
@AllArgsConstructor
@Service
public class ConsultaSituacaoWebIssService {

    private final ConsultaWebIssRequestParamCacheService cacheService;

    public TipoCertidaoDebitos consultar(RestTemplate restTemplate, ConsultaWebIssSearchParam searchParam) {
        ConsultaWebIssRequestParam requestParams = cacheService.getCachedParam();
        // When the tenant's settings say WebISS is not used, no HTTP call is made and the caller's
        // current status comes back unchanged.
        if (!requestParams.usaWebIss()) {
            return searchParam.getSituacaoAtual();
        }

        ResponseEntity<String> response = doRequest(restTemplate, searchParam, requestParams);

        // A null at any step falls through to the current status from searchParam: no response, an
        // empty body, XML that cannot be read, or a DTO with no certificate type.
        return Optional.ofNullable(response)
                .map(HttpEntity::getBody)
                .map(this::unmarshalRetornoConsulta)
                .map(WebIssResponseDTO::getTipoCertidaoDebitos)
                .orElse(searchParam.getSituacaoAtual());

    }

    private ResponseEntity<String> doRequest(RestTemplate restTemplate,
                                             ConsultaWebIssSearchParam searchParam,
                                             ConsultaWebIssRequestParam request) {
        // The URL is built by the cached settings object from the CPF/CNPJ, so each taxpayer gets
        // a separate query.
        String url = request.getUrlConsulta(searchParam.getCpfCnpj());
        try {
            log.debug("Enviando requisição WebIss. Método: {} | URL: {}",
                    HttpMethod.GET, url);
            ResponseEntity<String> response = restTemplate.exchange(url,
                    HttpMethod.GET,
                    request.getAutenticacaoHeader(),
                    String.class);
            log.debug("Requisição para o WebIss realizada com sucesso. Status HTTP: {}", response.getStatusCode());
            return response;
        } catch (Exception e) {
            log.error("Erro ao realizar requisição para o WebIss. URL: {} - CPF/CNPJ: {}",
                    url, searchParam.getCpfCnpj(), e);
            return null;
        }
    }

    private WebIssResponseDTO unmarshalRetornoConsulta(String xmlRetorno) {
        try {
            // A JAXBContext for WebIssResponseDTO is created on every call, and any JAXBException
            // is logged and turned into null.
            JAXBContext jaxbContext = JAXBContext.newInstance(WebIssResponseDTO.class);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            return (WebIssResponseDTO) unmarshaller.unmarshal(new StringReader(xmlRetorno));
        } catch (JAXBException e) {
            log.error("Erro ao fazer unmarshal do xml de retorno da consulta WebISS", e);
            return null;
        }
    }

    /**
     * Both delegations act on the cache entry of the tenant bound to the current thread, not on a
     * tenant passed in.
     */
    public void removeCachedParameters() {
        cacheService.removeCachedParameters();
    }

    public boolean usaConsultaWebIss() {
        return cacheService.usaConsultaWebIss();
    }
}
