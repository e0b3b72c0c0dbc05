/*
 * Registers both halves of header relaying: a servlet filter that captures incoming request
 * headers into a Hystrix request context, and a Feign interceptor that copies them onto outgoing
 * client calls.
 */
package br.com.ralronex.client.headers.relay;

import feign.RequestInterceptor;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConfigurationHeadersRelay {

    @Bean
    public FilterRegistrationBean<HystrixRequestContextExtractHeadersFilter> hystrixRequestContextExtractHeadersFilter() {
        FilterRegistrationBean<HystrixRequestContextExtractHeadersFilter> registrationBean = new FilterRegistrationBean(new HystrixRequestContextExtractHeadersFilter());
        // The lowest possible order puts this filter first, so the context exists before later
        // filters or controllers make Feign calls.
        registrationBean.setOrder(Integer.MIN_VALUE);
        return registrationBean;
    }

    @Bean
    public RequestInterceptor requestInterceptorHeaders() {
        return new RequestInterceptorHeaders();
    }

}
