/*
 * Builds one JAXB2 marshaller and injects it into the ManutencaoBancariaCEFClient bean, which is
 * given a fixed default endpoint. Spring resolves the cefClient parameter with the marshaller bean
 * declared here.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.ws.soap.client.ManutencaoBancariaCEFClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;

@Configuration
public class SoapClientConfiguration {

    private static String CONTEXT_PATH_MARSHALLER = "br.com.ralronex.soap.webservice.caixa.manutencao";
    private static String URI_MANUTENCAO_BANCARIA_CEF = "https://barramento.obletor.gov.br/sibar/ManutencaoCobrancaBancaria/Boleto/Externo";

    @Bean
    public Jaxb2Marshaller marshaller() {
        Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
        // The context path names the package whose JAXB-bound classes this marshaller can handle,
        // so a message type outside that package cannot be marshalled.
        marshaller.setContextPath(CONTEXT_PATH_MARSHALLER);
        return marshaller;
    }

    @Bean
    public ManutencaoBancariaCEFClient cefClient(Jaxb2Marshaller marshaller) {
        ManutencaoBancariaCEFClient client = new ManutencaoBancariaCEFClient();
        client.setDefaultUri(URI_MANUTENCAO_BANCARIA_CEF);
        client.setMarshaller(marshaller);
        // The same instance serves as unmarshaller, so requests and responses share one JAXB
        // context.
        client.setUnmarshaller(marshaller);
        return client;
    }
}
