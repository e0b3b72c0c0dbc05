package br.com.ralronex.tributos.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Reads the JSON arrays of objects that the Oracle integration queries return in a text column
 * (one object per related row), and the values of those objects as text.
 */
public final class JsonArrayUtils {

    /** Decimals are read as BigDecimal, so their text keeps its plain form (no exponent). */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    private static final TypeReference<List<Map<String, Object>>> LISTA_DE_OBJETOS = new TypeReference<>() {
    };

    private JsonArrayUtils() {
    }

    /**
     * The objects of the JSON array text; null or blank gives an empty list. Text that is not a
     * JSON array of objects throws IllegalArgumentException.
     */
    public static List<Map<String, Object>> parseJsonArray(String json) {
        if (Objects.isNull(json) || json.isBlank()) {
            return List.of();
        }
        try {
            List<Map<String, Object>> lista = MAPPER.readValue(json, LISTA_DE_OBJETOS);
            return Objects.isNull(lista) ? List.of() : lista;
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Conteúdo JSON inválido: " + e.getOriginalMessage(), e);
        }
    }

    /**
     * The value of the key as text, or null when absent or JSON null. The key is matched exactly
     * first, then ignoring case (Oracle may return upper-case names). Numbers give their plain
     * text ("10", "12.50"); other values their toString.
     */
    public static String value(Map<String, Object> objeto, String chave) {
        if (Objects.isNull(objeto)) {
            return null;
        }
        Object valor = objeto.get(chave);
        if (Objects.isNull(valor) && !objeto.containsKey(chave)) {
            valor = objeto.entrySet().stream()
                    .filter(entry -> entry.getKey() != null && entry.getKey().equalsIgnoreCase(chave))
                    .map(Map.Entry::getValue)
                    .filter(Objects::nonNull)
                    .findFirst()
                    .orElse(null);
        }
        if (Objects.isNull(valor)) {
            return null;
        }
        if (valor instanceof BigDecimal decimal) {
            return decimal.toPlainString();
        }
        return String.valueOf(valor);
    }
}
