/*
 * Represents one paid Pix entry read from JSON, ignoring unknown properties and parsing the
 * payment date from the first ten characters of its text. The static from method takes a response
 * node and returns the list found under "documento", otherwise under "pix", otherwise an empty
 * list; a null node also yields an empty list.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CefPixPago implements Serializable {

    private String endToEndId;
    private String txid;
    private BigDecimal valor;
    @JsonDeserialize(using = CefPixPagoDataDeserializer.class)
    private LocalDate data;
    private String infoPagador;
    private String convenio;
    private String chave;
    private String barra;

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private static final String TAG_DOCUMENTO = "documento";
    private static final String TAG_PIX = "pix";

    /**
     * Reads the date as text; blank text yields a null date instead of a parse error.
     */
    static final class CefPixPagoDataDeserializer extends JsonDeserializer<LocalDate> {
        @Override
        public LocalDate deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            String text = p.getValueAsString();
            if (text != null && !text.isBlank()) {
                // Keeps only the leading yyyy-MM-dd part, so a timestamp with a time part keeps
                // just its date; trimmed text shorter than ten characters throws
                // StringIndexOutOfBoundsException.
                return LocalDate.parse(text.trim().substring(0, 10), DATE_FORMATTER);
            }

            return null;
        }
    }

    public static List<CefPixPago> from(JsonNode jsonNode, ObjectMapper objectMapper) {
        if (!Objects.nonNull(jsonNode)) {
            return Collections.emptyList();
        }

        // "documento" takes precedence, so when both keys are present "pix" is never read.
        if (jsonNode.hasNonNull(TAG_DOCUMENTO)) {
            return objectMapper.convertValue(jsonNode.get(TAG_DOCUMENTO), new TypeReference<List<CefPixPago>>() {});
        }

        if (jsonNode.hasNonNull(TAG_PIX)) {
            return objectMapper.convertValue(jsonNode.get(TAG_PIX), new TypeReference<List<CefPixPago>>() {});
        }

        return Collections.emptyList();
    }
}
