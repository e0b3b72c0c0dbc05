/*
 * Fetches the record for a nossoNumero from the Fintel SOAP service for the current tenant and
 * maps the reply into a BloquetoFintelDTO. loadBloquetoFintel drives the sequence. It takes the
 * tenant's connection parameters from a static cache, which is filled from ParametroGeralService
 * on a miss. It then logs in to get a key from the reply's "return" tag, sends that key with the
 * nossoNumero to GetGuiaById, and unmarshals the XML carried in that second reply's "return" tag.
 * Both requests are built with the javax.xml.soap API and posted as text/xml through RestTemplate
 * to the same endpoint; they differ only in the SOAPAction header and the body. Failures reach
 * callers as EloValidationException.
 */
package br.com.ralronex.tributos.service.integracaofintel;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.fintel.BloquetoFintelDTO;
import br.com.ralronex.tributos.dto.fintel.ParametrosIntegracaoFintelDTO;
import br.com.ralronex.tributos.service.ParametroGeralService;

import com.google.common.base.Stopwatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
@RequiredArgsConstructor
public class ConsultaBoletoFintelService {

    /**
     * Static, so it is shared by every instance and keyed by tenant id. A tenant's parameters are
     * read on its first lookup and reused until removeCachedParameters evicts them.
     */
    private static final Map<String, ParametrosIntegracaoFintelDTO> CACHED_PARAMETROS_INTEGRACAO = new HashMap<>();

    private final RestTemplate restTemplate;
    private final ParametroGeralService parametroGeralService;

    /**
     * Returns an empty Optional when the reply data fails the not-found check or the isXml test.
     * Any failure is logged with the nossoNumero and rethrown as EloValidationException.
     */
    public Optional<BloquetoFintelDTO> loadBloquetoFintel(String nossoNumero) {
        String tenantId = TenantContextHolder.getCurrentTenantId();
        try {

            // The tenant id comes from TenantContextHolder, so this must run where a current
            // tenant is set.
            var parametrosIntegracaoFintelDTO = getCachedParametrosIntegracao(tenantId);

            log.debug("Iniciando Login na Fintel");
            Stopwatch stopwatch = Stopwatch.createStarted();
            // A new login is made on every lookup. The returned key is passed only to the
            // buscarGuia call below and is not kept.
            String key = realizarLogin(parametrosIntegracaoFintelDTO);
            stopwatch.stop();
            // Each figure is the total elapsed time in that unit, not a remainder, so 1500 ms is
            // logged as 0 m 1 s 1500 ms.
            log.debug(String.format("Finalizado Login na Fintel com duração de %d m %d s %d ms",
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS)));

            log.debug(String.format("Iniciando Busca do nossoNumero %s na Fintel", nossoNumero));
            stopwatch = Stopwatch.createStarted();
            String responseXml = buscarGuia(key, nossoNumero, parametrosIntegracaoFintelDTO);
            stopwatch.stop();
            log.debug(String.format("Finalizado Busca do nossoNumero %s na Fintel com duração de %d m %d s %d ms",
                nossoNumero,
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS)));

            // parseXML returns null for a not-found or malformed reply, and ofNullable turns that
            // into an empty Optional.
            return Optional.ofNullable(parseXML(responseXml));

        } catch (EloValidationException e) {
            log.error(String.format("Falha ao Buscar nossoNumero %s na Fintel. Erro: %s", nossoNumero, e.getMessage()));
            throw e;
        } catch (Exception e) {
            log.error(String.format("Falha ao Buscar nossoNumero %s na Fintel. Erro: %s", nossoNumero, e.getMessage()));
            throw new EloValidationException("Erro inesperado na integração com a FINTEL: " + e.getMessage());
        }
    }

    /**
     * Posts the Login request and returns the text of the reply's first "return" element, which
     * loadBloquetoFintel uses as the session key.
     */
    private String realizarLogin(ParametrosIntegracaoFintelDTO parametrosIntegracaoFintelDTO) throws EloValidationException {
        // For an endpoint E, the SOAPAction header is "E/Login", while the POST itself goes to E.
        var soapActionLogin = parametrosIntegracaoFintelDTO.getSoapEndPointUrl() + "/Login";
        try {
            String response = callSoapWebService(soapActionLogin, mountXMLLoginRequest(parametrosIntegracaoFintelDTO), parametrosIntegracaoFintelDTO);
            return parseReturnTag(response);
        } catch (Exception e) {
            throw new EloValidationException("Erro ao chamar serviço SOAP de Login da FINTEL: " + e.getMessage());
        }
    }

    /**
     * Unlike the login, this returns the whole SOAP reply and leaves extraction of the "return"
     * tag to parseXML.
     */
    private String buscarGuia(String token, String nossoNumero, ParametrosIntegracaoFintelDTO parametrosIntegracaoFintelDTO) throws EloValidationException {
        var soapActionGuia = parametrosIntegracaoFintelDTO.getSoapEndPointUrl() + "/GetGuiaById";
        try {
            return callSoapWebService(soapActionGuia, mountXMLGetBloqueto(token, nossoNumero, parametrosIntegracaoFintelDTO.getSoapUri()), parametrosIntegracaoFintelDTO);
        } catch (Exception e) {
            throw new EloValidationException("Erro ao chamar serviço SOAP para buscar guia da FINTEL: " + e.getMessage());
        }
    }

    /**
     * ParseXMLUtils already throws EloValidationException when the tag is missing. This catch adds
     * a Fintel-specific prefix to that message.
     */
    private String parseReturnTag(String responseXml) throws EloValidationException {
        try {
            return ParseXMLUtils.extractTagContent(responseXml, "return");
        } catch (Exception e) {
            throw new EloValidationException("Erro ao processa tag 'return' do retorno da FINTEL: " + e.getMessage());
        }
    }

    /**
     * Parses in two stages: the text of the SOAP reply's "return" element is itself an XML
     * document, which JAXB unmarshals into BloquetoFintelDTO.
     */
    private BloquetoFintelDTO parseXML(String responseXml) throws EloValidationException {
        try {
            String dataContent = parseReturnTag(responseXml);
            // With this precondition, data containing "ISS-e: guia não encontrada" comes back as
            // null instead of being unmarshalled.
            return Objects.isNull(dataContent) ? null : ParseXMLUtils.unmarshalRetorno(dataContent, BloquetoFintelDTO.class,
                xml -> !xml.contains("ISS-e: guia não encontrada"));
        } catch (Exception e) {
            throw new EloValidationException("Erro ao converter XML de retorno da integração com a FINTEL: " + e.getMessage());
        }
    }

    /**
     * Returns the raw response body. Non-success statuses are left to RestTemplate's configured
     * error handling, and the callers wrap whatever it throws.
     */
    private String callSoapWebService(String soapAction, String xmlRequest, ParametrosIntegracaoFintelDTO parametrosIntegracaoFintelDTO) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.TEXT_XML);
        headers.set("SOAPAction", soapAction);

        HttpEntity<String> request = new HttpEntity<>(xmlRequest, headers);
        ResponseEntity<String> response = restTemplate.exchange(parametrosIntegracaoFintelDTO.getSoapEndPointUrl(), HttpMethod.POST, request, String.class);

        return response.getBody();
    }

    private String mountXMLGetBloqueto(String key, String nossoNumero, String soapUri)
        throws SOAPException, IOException {

        return this.createSoapRequest(
            "getGuiaById",
            Map.of(
                "key", key,
                "nosnum", nossoNumero
            ),
            soapUri
        );

    }

    /**
     * Map.of rejects null values, so a missing user or password parameter throws
     * NullPointerException here, and realizarLogin wraps that exception.
     */
    private String mountXMLLoginRequest(ParametrosIntegracaoFintelDTO parametrosIntegracaoFintelDTO)
        throws SOAPException, IOException {

        var usuarioFintel = parametrosIntegracaoFintelDTO.getUsuarioFintel();
        var senhaFintel = parametrosIntegracaoFintelDTO.getSenhaFintel();

        return this.createSoapRequest(
            "Login",
            Map.of(
              "login", usuarioFintel,
              "pwd", senhaFintel
            ),
            parametrosIntegracaoFintelDTO.getSoapUri()
        );
    }

    /**
     * Builds a message from the default MessageFactory (SOAP 1.1). Its body holds one element
     * named bodyName in namespace soapURI, with one child text element per parameter, and the
     * result is serialized to a String.
     */
    private String createSoapRequest(String bodyName, Map<String, String> parameters, String soapURI) throws SOAPException, IOException {

        MessageFactory messageFactory = MessageFactory.newInstance();
        SOAPMessage soapMessage = messageFactory.createMessage();

        SOAPEnvelope soapEnvelope = soapMessage.getSOAPPart().getEnvelope();
        SOAPBody soapBody = soapEnvelope.getBody();

        SOAPFactory soapFactory = SOAPFactory.newInstance();
        // The empty prefix places soapURI as the default namespace of the body element.
        Name soapBodyName = soapFactory.createName(bodyName, "", soapURI);
        SOAPBodyElement bodyElement = soapBody.addBodyElement(soapBodyName);
        // Sorting by key fixes the child order, because Map.of has no defined iteration order.
        // Login produces login then pwd, and the guide lookup produces key then nosnum.
        Map<String, String> sortedParameters = new TreeMap<>(parameters);

        for (Map.Entry<String, String> entry : sortedParameters.entrySet()) {
            SOAPElement element = bodyElement.addChildElement(entry.getKey());
            element.addTextNode(entry.getValue());
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        soapMessage.writeTo(out);

        return out.toString();
    }

    /**
     * On a miss, the parameters are read and stored with putIfAbsent. If another call stored an
     * entry first, the map keeps that entry while this call returns its own copy.
     */
    private ParametrosIntegracaoFintelDTO getCachedParametrosIntegracao(String tenantId) {
        ParametrosIntegracaoFintelDTO params = CACHED_PARAMETROS_INTEGRACAO.getOrDefault(tenantId, null);
        if (Objects.isNull(params)) {
            params = getParametrosFintel();
            CACHED_PARAMETROS_INTEGRACAO.putIfAbsent(tenantId, params);
        }
        return params;
    }

    /**
     * Fills the cache for the current tenant, so its first lookup does not have to read the
     * parameters.
     */
    public void loadCachedParameters() {
        getCachedParametrosIntegracao(TenantContextHolder.getCurrentTenantId());
    }

    /**
     * Removes the current tenant's entry, so changed parameter values take effect on the next
     * lookup.
     */
    public void removeCachedParameters() {
        CACHED_PARAMETROS_INTEGRACAO.remove(TenantContextHolder.getCurrentTenantId());
    }

    private ParametrosIntegracaoFintelDTO getParametrosFintel() {
        log.debug("Consultando parâmetros para comunicação com a Fintel");

        // Reads one parameter of the MODULO_TRIBUTARIO module and passes it to the given setter.
        // This fills the endpoint URL, namespace URI, user and password below.
        final BiConsumer<ParametroGeralEnum, Consumer<String>> setValor = (paramEnum, consumer) -> {
            String modulo = ModuloEnum.MODULO_TRIBUTARIO.getValue();
            String param = parametroGeralService.getParamValueAsString(paramEnum, modulo);
            consumer.accept(param);
        };

        var parametrosIntegracaoFintelDTO = new ParametrosIntegracaoFintelDTO();
        setValor.accept(ParametroGeralEnum.ENDPOINT_FINTEL, parametrosIntegracaoFintelDTO::setSoapEndPointUrl);
        setValor.accept(ParametroGeralEnum.URI_FINTEL, parametrosIntegracaoFintelDTO::setSoapUri);
        setValor.accept(ParametroGeralEnum.USUARIO_FINTEL, parametrosIntegracaoFintelDTO::setUsuarioFintel);
        setValor.accept(ParametroGeralEnum.SENHA_FINTEL, parametrosIntegracaoFintelDTO::setSenhaFintel);

        return parametrosIntegracaoFintelDTO;
    }
}
