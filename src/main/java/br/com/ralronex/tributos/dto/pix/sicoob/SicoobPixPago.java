/*
 * Turns each element of a JSON "pix" array into this Lombok data class of text fields.
 */
package br.com.ralronex.tributos.dto.pix.sicoob;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import lombok.Data;

@Data
public class SicoobPixPago {

    private String endToEndId;

    private String txid;

    private String valor;

    private String horario;

    private String infoPagador;

    public static List<SicoobPixPago> to(JsonNode jsonNode, ObjectMapper objectMapper) {
        // The anonymous TypeReference keeps the list's element type, so Jackson builds
        // SicoobPixPago items rather than maps.
        return objectMapper.convertValue(jsonNode.get("pix"), new TypeReference<List<SicoobPixPago>>() { });
    }
}
