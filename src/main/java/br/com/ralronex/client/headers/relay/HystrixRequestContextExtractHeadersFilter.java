/*
 * Servlet filter that opens a Hystrix request context for each request and snapshots the request's
 * headers into the shared request variable. It closes the context once the rest of the chain
 * returns. RequestInterceptorHeaders reads the stored map when Feign calls are made during that
 * request.
 */
package br.com.ralronex.client.headers.relay;

import com.netflix.hystrix.strategy.concurrency.HystrixRequestContext;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.filter.GenericFilterBean;

public class HystrixRequestContextExtractHeadersFilter extends GenericFilterBean {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HystrixRequestContext context = this.addHeaders(request);
        try {
            chain.doFilter(request, response);
        } finally {
            // Runs even when the chain throws, so the context and its header map do not outlive
            // the request on this thread.
            context.shutdown();
        }
    }

    public HystrixRequestContext addHeaders(ServletRequest request) {
        HystrixRequestContext context = HystrixRequestContext.initializeContext();
        this.logger.debug("initializeContext HystrixRequestContext");
        // Assumes an HTTP request; any other ServletRequest fails this cast.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        Map<String, String> headerValues = new HashMap<String, String>();

        for (Enumeration headerNames = httpRequest.getHeaderNames(); headerNames.hasMoreElements(); ) {
            String headerName = (String) headerNames.nextElement();
            // Only the first value of a repeated header is kept, because getHeader returns a
            // single value.
            headerValues.put(headerName, httpRequest.getHeader(headerName));
        }

        HystrixRequestVariableDefaultHeaders.getInstance().set(headerValues);
        return context;
    }
}
