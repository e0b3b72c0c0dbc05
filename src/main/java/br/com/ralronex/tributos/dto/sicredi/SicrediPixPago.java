/*
 * Maps paid Pix entries from a JSON response into objects, keeping amounts and timestamps as
 * strings.
 */
package br.com.ralronex.tributos.dto.sicredi;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import lombok.Data;

@Data
public class SicrediPixPago {
    private String endToEndId;
    private String txid;
    private String valor;
    private String horario;
    private String infoPagador;

    /**
     * Reads only the "pix" field; if it is absent, convertValue receives null and returns null,
     * not an empty list.
     */
    public static List<SicrediPixPago> to(JsonNode jsonNode, ObjectMapper objectMapper) {
        return objectMapper.convertValue(jsonNode.get("pix"), new TypeReference<List<SicrediPixPago>>() {
        });
    }
}
