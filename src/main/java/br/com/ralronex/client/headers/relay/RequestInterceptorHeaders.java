/*
 * Feign interceptor that adds the headers captured for the current request to each outgoing call.
 * Headers the template already sets take precedence, compared case-insensitively, and
 * If-None-Match is never forwarded.
 */
package br.com.ralronex.client.headers.relay;

import com.netflix.hystrix.strategy.concurrency.HystrixRequestContext;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.stream.Collectors;

import lombok.extern.java.Log;

@Log
public class RequestInterceptorHeaders implements RequestInterceptor {

    private static final List<String> FORBIDDEN_HEADERS = Arrays.asList("if-none-match");

    private boolean filterForbidden(String header) {
        return !FORBIDDEN_HEADERS.contains(header.toLowerCase(Locale.getDefault()));
    }

    @Override
    public void apply(RequestTemplate template) {
        // Without an initialized context on this thread, for example a call made outside a
        // filtered request, nothing is copied. A context whose variable was never set also yields
        // an empty map.
        Map<String, String> headersValues = HystrixRequestContext.isCurrentThreadInitialized()
                ? Objects.requireNonNullElse(HystrixRequestVariableDefaultHeaders.getInstance().get(), Map.of()) : Map.of();

        log.log(Level.FINER, "Loading headers: " + headersValues);
        List<String> headers = template.headers().keySet().stream().map(h -> h.toLowerCase(Locale.getDefault()))
                .collect(Collectors.toList());
        for (Map.Entry<String, String> entry : headersValues.entrySet()) {
            // For example, an incoming Authorization header is skipped when the template already
            // has authorization, and If-None-Match is dropped because it lowercases to the
            // forbidden entry.
            if (!headers.contains(entry.getKey().toLowerCase(Locale.getDefault())) && filterForbidden(entry.getKey())) {
                template.header(entry.getKey(), entry.getValue());
            }
        }

    }

}
