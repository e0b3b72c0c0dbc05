/*
 * Maps a Santander Pix query response to Java objects: the static from method takes the "pix"
 * array from a parsed JSON tree and has Jackson bind each entry to this class by property name, so
 * the field names must match the JSON keys.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.santander;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Pix pago
 *
 */
@Data
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class SantanderPixPago implements Serializable {

    /**
     * Id do Pix
     */
    private String endToEndId;
    /**
     * Id da transacao
     */
    private String txid;
    /**
     * Valor pago
     */
    private BigDecimal valor;
    /**
     * Data e horário do pagamento do Pix
     */
    private LocalDateTime horario;
    /**
     * Descrição do Pix
     */
    private String infoPagador;

    /**
     * A null tree gives an immutable empty list; otherwise the result is whatever the given mapper
     * makes of the "pix" node, so date and decimal parsing follow that mapper's configuration.
     */
    public static List<SantanderPixPago> from(JsonNode jsonNode, ObjectMapper mapper) {
        return Objects.nonNull(jsonNode) ?
                mapper.convertValue(jsonNode.get("pix"), new TypeReference<List<SantanderPixPago>>() {
                }) : Collections.emptyList();
    }
}
