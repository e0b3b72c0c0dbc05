package br.com.ralronex.tributos.config;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.web.client.RestTemplate;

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

}
