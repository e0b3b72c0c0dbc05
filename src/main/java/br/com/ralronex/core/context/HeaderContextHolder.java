package br.com.ralronex.core.context;

import java.util.Map;

/**
 * Holds, per thread, the headers of the message or request being processed (for instance the
 * headers of an outbox message), so that code far from the transport can read them.
 */
public final class HeaderContextHolder {

    /**
     * Header that carries the access token of the user on whose behalf a service account calls.
     */
    public static final String X_AUTHORIZATION = "X-Authorization";

    private static final String BEARER_PREFIX = "Bearer ";

    private static final ThreadLocal<Map<String, String>> HEADERS = new ThreadLocal<>();

    private HeaderContextHolder() {
    }

    /**
     * The headers set for this thread, or null when none were set.
     */
    public static Map<String, String> getHeaders() {
        return HEADERS.get();
    }

    /**
     * Replaces the headers of this thread; null clears them.
     */
    public static void setHeaders(Map<String, String> headers) {
        if (headers == null) {
            HEADERS.remove();
        } else {
            HEADERS.set(headers);
        }
    }

    /**
     * The raw token of the X-Authorization header (header name matched ignoring case, a leading
     * "Bearer " removed), or null when there is none.
     */
    public static String getXAuthorizationToken() {
        Map<String, String> headers = HEADERS.get();
        if (headers == null) {
            return null;
        }
        String value = null;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (X_AUTHORIZATION.equalsIgnoreCase(entry.getKey())) {
                value = entry.getValue();
                break;
            }
        }
        if (value == null || value.isBlank()) {
            return null;
        }
        value = value.trim();
        if (value.regionMatches(true, 0, BEARER_PREFIX, 0, BEARER_PREFIX.length())) {
            value = value.substring(BEARER_PREFIX.length()).trim();
        }
        return value.isEmpty() ? null : value;
    }
}
