package br.com.ralronex.core.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;

/**
 * Jackson helpers that throw unchecked exceptions.
 */
public final class ObjectMapperUtils {

    private ObjectMapperUtils() {
    }

    /** Reads the JSON text as the type; null text gives null. */
    public static <T> T read(ObjectMapper mapper, String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
