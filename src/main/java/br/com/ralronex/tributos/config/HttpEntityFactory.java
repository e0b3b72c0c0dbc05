package br.com.ralronex.tributos.config;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Builds the request entities sent through RestTemplate: a body with given headers, or a JSON
 * request (Content-Type application/json) with or without a body. Accept is left to RestTemplate,
 * which derives it from the response type asked for.
 */
public final class HttpEntityFactory {

    private HttpEntityFactory() {
    }

    /** The body with the given headers. */
    public static <T> HttpEntity<T> createHttpEntity(T body, HttpHeaders headers) {
        return new HttpEntity<>(body, headers);
    }

    /** The body sent as JSON. */
    public static <T> HttpEntity<T> createJsonHttpEntity(T body) {
        return new HttpEntity<>(body, jsonHeaders());
    }

    /** A JSON request without body. */
    public static HttpEntity<Void> createJsonHttpEntityWithoutEntity() {
        return new HttpEntity<>(jsonHeaders());
    }

    private static HttpHeaders jsonHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return headers;
    }
}
