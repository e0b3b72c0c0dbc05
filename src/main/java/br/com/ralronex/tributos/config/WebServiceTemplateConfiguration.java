package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.ws.interceptor.ChangeXsiAttribute;

import java.net.URI;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.web.client.RestTemplate;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;

@Configuration
public class WebServiceTemplateConfiguration {

    @Bean
    @Primary
    public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder) {
        return restTemplateBuilder
            .errorHandler(new CustomResponseErrorHandler())
            .build();
    }

    @Bean
    @Qualifier("GatewayRestTemplate")
    public RestTemplate gatewayRestTemplate(RestTemplateBuilder restTemplateBuilder, GatewayRestTemplateInterceptor interceptor) {
        return restTemplateBuilder
            .interceptors(interceptor)
            .errorHandler(new CustomResponseErrorHandler())
            .build();
    }

    /**
     * Uses its own error handler, CustomReportServerResponseErrorHandler, in place of
     * CustomResponseErrorHandler.
     */
    @Bean
    @Qualifier("ReportServerRestTemplate")
    public RestTemplate reportServerrestTemplate(RestTemplateBuilder restTemplateBuilder) {
        return restTemplateBuilder
            .errorHandler(new CustomReportServerResponseErrorHandler())
            .build();
    }

    /**
     * SOAP client of the AISE web service (namespace urn:uAiseServiceTributosIntf-IIAiseServiceTributos),
     * used by the service/ws/impl services (AiseLoginServiceImpl and AisePdfServiceImpl in every profile,
     * the others only without the "rest" profile). The endpoint is read on every call from the AISE
     * base URL (per tenant in multi tenant mode), at the SOAP path of the IIAiseServiceTributos
     * interface. The JAXB context is built on the first call, not at startup.
     */
    @Bean
    @Lazy
    public WebServiceTemplate aiseWebServiceTemplate(TributosProperties tributosProperties) throws Exception {
        Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
        marshaller.setPackagesToScan("br.com.ralronex.tributos.ws.domain");
        marshaller.setMarshallerProperties(Map.of("com.sun.xml.bind.namespacePrefixMapper", new CustomJaxbNamingPrefix()));
        marshaller.setLazyInit(true);
        marshaller.afterPropertiesSet();
        WebServiceTemplate webServiceTemplate = new WebServiceTemplate(marshaller);
        webServiceTemplate.setDestinationProvider(
            () -> URI.create(tributosProperties.getAise().getWsBaseUrl() + "/soap/IIAiseServiceTributos"));
        webServiceTemplate.setInterceptors(new ClientInterceptor[] {new ChangeXsiAttribute()});
        return webServiceTemplate;
    }

}
