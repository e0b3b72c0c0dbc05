/*
 * Creates a SOAP port for the CENPROTMS protest service from a WSDL address. It applies one
 * timeout to both connecting and reading, and sends requests to the WSDL address with its query
 * suffix removed. configurar must run before getProtestoInterface, which throws
 * IllegalStateException until then, and each call to configurar replaces the held port. Any
 * failure while reading the WSDL or building the port is logged and rethrown as
 * CenprotMSConnectionException.
 */
package br.com.ralronex.tributos.service.cenprotms.client;

import br.com.ralronex.tributos.exception.cenprot.CenprotMSConnectionException;
import br.com.ralronex.tributos.integration.cenprotms.generated.ProtestoInterface;

import java.net.URI;
import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CenprotMSClient {
    /**
     * Used when configurar receives null; the JAX-WS timeout properties read it as milliseconds,
     * so 30 seconds.
     */
    private static final Integer DEFAULT_TIMEOUT = 30000;
    private static final String SOAP_NAMESPACE = "http://grupobst.com.br/services";
    private static final String SERVICE_NAME = "services";

    /**
     * The timeout is set under both the com.sun.xml.ws keys and the javax.xml.ws.client keys, so a
     * runtime reading either naming picks it up.
     */
    private static final String TIMEOUT_PROPERTY_SUN_CONNECT = "com.sun.xml.ws.connect.timeout";
    private static final String TIMEOUT_PROPERTY_SUN_REQUEST = "com.sun.xml.ws.request.timeout";
    private static final String TIMEOUT_PROPERTY_JAVAX_CONNECTION = "javax.xml.ws.client.connectionTimeout";
    private static final String TIMEOUT_PROPERTY_JAVAX_RECEIVE = "javax.xml.ws.client.receiveTimeout";

    private ProtestoInterface protestoInterface;

    public void configurar(String wsdlUrl, Integer timeout) {
        // A blank or null address is rejected before any network access and is not wrapped in
        // CenprotMSConnectionException.
        if (wsdlUrl == null || wsdlUrl.isBlank()) {
            throw new IllegalArgumentException("WSDL URL não pode ser vazia");
        }

        Integer timeoutFinal = timeout != null ? timeout : DEFAULT_TIMEOUT;
        this.protestoInterface = inicializarCliente(wsdlUrl, timeoutFinal);
    }

    public ProtestoInterface getProtestoInterface() {
        if (this.protestoInterface == null) {
            throw new IllegalStateException("Cliente CENPROTMS não configurado");
        }
        return this.protestoInterface;
    }

    private ProtestoInterface inicializarCliente(String wsdlUrl, Integer timeout) {
        try {
            log.debug("Inicializando cliente SOAP CENPROTMS: {}", wsdlUrl);

            // A malformed or non-absolute address throws here and is wrapped by the catch below.
            URL wsdl = URI.create(wsdlUrl).toURL();
            QName serviceName = new QName(SOAP_NAMESPACE, SERVICE_NAME);
            // Service.create reads and parses the WSDL at this point, so an unreachable address
            // fails here rather than on the first call.
            Service service = Service.create(wsdl, serviceName);
            ProtestoInterface client = service.getPort(ProtestoInterface.class);

            configurarWebServiceClient(client, wsdlUrl, timeout);

            log.info("Cliente SOAP CENPROTMS inicializado com sucesso");
            return client;

        } catch (Exception e) {
            log.error("Erro ao inicializar cliente SOAP CENPROTMS", e);
            throw new CenprotMSConnectionException("Falha na inicialização do cliente SOAP CENPROTMS", e);
        }
    }

    private void configurarWebServiceClient(ProtestoInterface client, String wsdlUrl, Integer timeout) {
        // Ports returned by Service.getPort implement BindingProvider, which makes this cast hold.
        BindingProvider bindingProvider = (BindingProvider) client;
        Map<String, Object> requestContext = bindingProvider.getRequestContext();

        requestContext.put(TIMEOUT_PROPERTY_SUN_CONNECT, timeout);
        requestContext.put(TIMEOUT_PROPERTY_SUN_REQUEST, timeout);
        requestContext.put(TIMEOUT_PROPERTY_JAVAX_CONNECTION, timeout);
        requestContext.put(TIMEOUT_PROPERTY_JAVAX_RECEIVE, timeout);

        // O endpoint é a URL do WSDL sem o sufixo "?wsdl"
        String endpoint = wsdlUrl.replace("?wsdl", "");
        requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpoint);
    }
}
