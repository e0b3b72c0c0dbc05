/*
 * Calls the SisObra SOAP web service through three operations: lote reception, DSM reception and
 * document query. Each operation wraps the caller's XML string in a JAXB request object. It then
 * sends the request through a WebServiceTemplate built anew for that call and unwraps the response
 * value. The endpoint URL and the mTLS switch are read from general parameters on every call. When
 * mTLS applies, the caller's keystore and password supply the client certificate, and server trust
 * comes from the JVM's default trust store.
 */
package br.com.ralronex.tributos.service.sisobra;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.sisobra.wsdl.ConsultarDocumento;
import br.com.ralronex.tributos.dto.sisobra.wsdl.ConsultarDocumentoResponse;
import br.com.ralronex.tributos.dto.sisobra.wsdl.ObjectFactory;
import br.com.ralronex.tributos.dto.sisobra.wsdl.RecepcaoDSM;
import br.com.ralronex.tributos.dto.sisobra.wsdl.RecepcaoDSMResponse;
import br.com.ralronex.tributos.dto.sisobra.wsdl.RecepcaoLote;
import br.com.ralronex.tributos.dto.sisobra.wsdl.RecepcaoLoteResponse;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.bind.JAXBElement;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Service;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.transport.WebServiceMessageSender;
import org.springframework.ws.transport.http.HttpUrlConnectionMessageSender;
import org.springframework.ws.transport.http.HttpsUrlConnectionMessageSender;

@Service
@AllArgsConstructor(onConstructor_ = {@Autowired})
public class SisObraClient {

    private static final Logger log = LoggerFactory.getLogger(SisObraClient.class);
    // Package holding the JAXB request and response classes. The marshaller can only handle types
    // found there.
    private static final String CONTEXT_PATH = "br.com.ralronex.tributos.dto.sisobra.wsdl";
    private static final String DEFAULT_PROTOCOL = "TLS";

    private final ParametroGeralService parametroGeralService;

    // Reads the parameter on each call, and throws a validation exception, rather than returning,
    // when the value is null or blank.
    public String getEndpointUrl() {
        String urlParametro = parametroGeralService.getParamValueAsString(
                ParametroGeralEnum.URL_SERVICO_SISOBRA,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());
        if (StringUtils.isBlank(urlParametro)) {
            throw new EloValidationException("URL do WebService SisObra não configurada. Acesse Parâmetros > SisObra para informar a URL.");
        }
        return urlParametro;
    }

    // Construção do WebServiceTemplate
    private WebServiceTemplate getCustomWebServiceTemplate(KeyStore digitalCertificateKeyStore, char[] senhaToken) {
        // The same marshaller serves both directions, so requests and responses must all belong to
        // CONTEXT_PATH.
        Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
        marshaller.setContextPath(CONTEXT_PATH);
        WebServiceTemplate webServiceTemplate = new WebServiceTemplate();
        // The sender is built before the URL is read, so a blank URL still throws after the SSL
        // setup has run.
        webServiceTemplate.setMessageSender(buildMessageSender(digitalCertificateKeyStore, senhaToken));
        webServiceTemplate.setDefaultUri(getEndpointUrl());
        webServiceTemplate.setMarshaller(marshaller);
        webServiceTemplate.setUnmarshaller(marshaller);

        return webServiceTemplate;
    }

    private WebServiceMessageSender buildMessageSender(KeyStore keyStore, char[] senha) {
        Boolean mtlsAtivo = parametroGeralService.getParamValueAsBoolean(
                ParametroGeralEnum.MTLS_SISOBRA_ATIVO,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());

        // Quando o parâmetro não está configurado (null), assume mTLS ativo por padrão.
        if (!Boolean.FALSE.equals(mtlsAtivo)) {
            return buildMtlsSender(keyStore, senha);
        }
        // This plain HTTP sender presents no client certificate, so the keystore and password are
        // not used on this path.
        return new HttpUrlConnectionMessageSender();
    }

    // kmf.init needs the password that protects the key entries; a wrong one raises
    // UnrecoverableKeyException. Any of the four checked exceptions is rethrown as a
    // RuntimeException with the cause attached.
    private HttpsUrlConnectionMessageSender buildMtlsSender(KeyStore digitalCertificateKeyStore, char[] senhaToken) {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(digitalCertificateKeyStore, senhaToken);

            SSLContext sc = SSLContext.getInstance(DEFAULT_PROTOCOL);
            // The client keys come from the caller's keystore, and trust comes from
            // buildServerTrustManager with a fresh SecureRandom.
            sc.init(kmf.getKeyManagers(), new TrustManager[]{buildServerTrustManager()}, new SecureRandom());

            HttpsUrlConnectionMessageSender messageSender = new HttpsUrlConnectionMessageSender();
            messageSender.setSslSocketFactory(sc.getSocketFactory());
            log.info("SSL configurado com certificado digital (KeyManager) com sucesso.");
            return messageSender;
        } catch (UnrecoverableKeyException | KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            throw new RuntimeException("Erro ao configurar SSL com certificado digital: ", e);
        }
    }

    // Passing null makes TrustManagerFactory.init fall back to the JVM's default trust store.
    X509TrustManager buildServerTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        return getX509TrustManager(null);
    }

    private X509TrustManager getX509TrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        // The first X509TrustManager offered by the factory is returned. If there is none, an
        // IllegalStateException is thrown.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager x509TrustManager) {
                return x509TrustManager;
            }
        }
        throw new IllegalStateException("Nenhum X509TrustManager encontrado para o algoritmo padrão.");
    }

    // The unchecked cast assumes the service answers with a JAXBElement wrapping
    // RecepcaoLoteResponse; any other reply type fails with a ClassCastException.
    public RecepcaoLoteResponse getRecepcaoResponse(final String xml, KeyStore keyStore, char[] senhaToken) {
        RecepcaoLote request = new RecepcaoLote();
        request.setXmlEntrada(xml);
        ObjectFactory factory = new ObjectFactory();
        JAXBElement<RecepcaoLote> jaxbRequest = factory.createRecepcaoLote(request);

        log.info("Enviando XML ao SisobraPref");
        @SuppressWarnings("unchecked")
        JAXBElement<RecepcaoLoteResponse> jaxbResponse =
                (JAXBElement<RecepcaoLoteResponse>)
                        getCustomWebServiceTemplate(keyStore, senhaToken).marshalSendAndReceive(jaxbRequest);

        return jaxbResponse.getValue();
    }

    // Follows the same flow as getRecepcaoResponse but wraps the XML in a RecepcaoDSM request and
    // expects a RecepcaoDSMResponse.
    public RecepcaoDSMResponse getRecepcaoDsmResponse(final String xml, KeyStore keyStore, char[] senhaToken) {
        RecepcaoDSM request = new RecepcaoDSM();
        request.setXmlEntrada(xml);
        ObjectFactory factory = new ObjectFactory();
        JAXBElement<RecepcaoDSM> jaxbRequest = factory.createRecepcaoDSM(request);

        log.info("Enviando XML ao SisobraPref");
        @SuppressWarnings("unchecked")
        JAXBElement<RecepcaoDSMResponse> jaxbResponse =
                (JAXBElement<RecepcaoDSMResponse>)
                        getCustomWebServiceTemplate(keyStore, senhaToken).marshalSendAndReceive(jaxbRequest);

        return jaxbResponse.getValue();
    }

    // Follows the same flow for the document query, expecting a ConsultarDocumentoResponse.
    public ConsultarDocumentoResponse getConsultarDocumentoResponse(final String xml, KeyStore keyStore, char[] senhaToken) {
        ConsultarDocumento request = new ConsultarDocumento();
        request.setXmlEntrada(xml);
        ObjectFactory factory = new ObjectFactory();
        JAXBElement<ConsultarDocumento> jaxbRequest = factory.createConsultarDocumento(request);

        log.info("Consultando documento no SisobraPref");
        @SuppressWarnings("unchecked")
        JAXBElement<ConsultarDocumentoResponse> jaxbResponse =
                (JAXBElement<ConsultarDocumentoResponse>)
                        getCustomWebServiceTemplate(keyStore, senhaToken).marshalSendAndReceive(jaxbRequest);

        return jaxbResponse.getValue();
    }
}
