/*
 * Webhook agreement types, each pairing a value used as its JSON form with a jsonTag naming a JSON
 * field kept for that type; Jackson reads and writes the enum through the value.
 */
package br.com.ralronex.tributos.dto.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

public enum TipoConvenioWebHook {
    BBPAY ("bbpay", "dadosEvento"),
    ARRECADACAO_INTEGRADA_PIX("arrecadacao_integrada_pix", "pix"),
    COBRANCA_BB ("cobranca", "id"),
    /**
     * COBRANCA_BB and COBRANCA_SICREDI share the value "cobranca", so both serialize to the same
     * string.
     */
    COBRANCA_SICREDI("cobranca", "idEventoWebhook"),
    COBRANCA_BRADESCO("cobrancaBradesco", "tipoEvento");

    private final String value;
    private final String jsonTag;

    TipoConvenioWebHook (String value, String jsonTag) {
        this.value = value;
        this.jsonTag = jsonTag;
    }

    /**
     * Returns the first constant in declaration order whose value matches, so "cobranca" always
     * yields COBRANCA_BB and never COBRANCA_SICREDI; an unmatched or null value throws
     * RecordNotFoundException.
     */
    @JsonCreator
    public static TipoConvenioWebHook fromValue(String value) {
        return Stream.of(TipoConvenioWebHook.values())
                .filter(t -> t.getValue().equals(value))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(
                        String.format("o Tipo de convênio '%s' não existe.", value)));
    }

    @JsonValue
    public String getValue() {
        return this.value;
    }

    public String getJsonTag() {
        return jsonTag;
    }
}
