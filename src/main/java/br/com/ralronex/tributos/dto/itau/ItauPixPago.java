/*
 * Models one received Pix payment and reads a list of them from the "pix" array of a JSON response
 * node, using the caller's Jackson mapper.
 */
package br.com.ralronex.tributos.dto.itau;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class ItauPixPago {
    private String endToEndId;
    private String txid;
    private BigDecimal valor;
    private String chave;
    private LocalDateTime horario;
    private String infoPagador;

    /**
     * Array elements bind to fields by matching key names, so the JSON keys must match endToEndId,
     * txid, valor and so on.
     */
    public static List<ItauPixPago> from(JsonNode jsonNode, ObjectMapper objectMapper) {
        return objectMapper.convertValue(jsonNode.get("pix"), new TypeReference<List<ItauPixPago>>() {});
    }
}
