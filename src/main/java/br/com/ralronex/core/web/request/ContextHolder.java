package br.com.ralronex.core.web.request;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Reads values the front end sends as headers of the current HTTP request.
 */
public final class ContextHolder {

    /**
     * Header with the fiscal year (exercício) the user is working in.
     */
    public static final String HEADER_EXERCICIO = "exercicio";

    private ContextHolder() {
    }

    /**
     * The value of the named header of the current request, or null outside a request.
     */
    private static String getHeaderValue(String name) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        return request.getHeader(name);
    }

    /**
     * The exercício header as a number; 0 when absent, outside a request or not a number.
     */
    public static int getHeaderValueExercicio() {
        String value = getHeaderValue(HEADER_EXERCICIO);
        if (value == null || value.isBlank()) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
