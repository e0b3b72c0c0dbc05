/*
 * Maps event types between their constant names and the strings used in JSON. Jackson reads a
 * string through fromValue and writes one through getValue. getValueEnumName turns a constant name
 * into its JSON string. Either lookup throws RecordNotFoundException when nothing matches.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum EventTypeWebHookDelbank {
    PIX_RECEBIDO("PIX_RECEIVED"),
    PIX_REEMBOLSADO("PIX_REFUNDED"),
    PIX_PAGAMENTO_EFETIVADO("PIX_PAYMENT_EFFECTIVE"),
    TRANSFERENCIA_CREDITO("TRANSFER_INTERNAL_CREDITED"),
    PAGAMENTO_BARRA("CHARGE_PAID");
    private final String value;

    EventTypeWebHookDelbank(String value) {
        this.value = value;
    }

    /**
     * Scans the constants in order. Null or an unlisted string such as "PIX_SENT" matches none and
     * throws.
     */
    @JsonCreator
    public static EventTypeWebHookDelbank fromValue(String value) {
        return Arrays.stream(EventTypeWebHookDelbank.values())
                .filter(t -> t.value.equals(value))
                .findFirst()
                .orElseThrow(() ->
                        new RecordNotFoundException(String.format("EventType '%s' não encontrado.", value)));
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    /**
     * Matches the Java name, not the JSON string: "PAGAMENTO_BARRA" gives "CHARGE_PAID", while
     * "CHARGE_PAID" throws.
     */
    public static String getValueEnumName(String enumName) {
        return Arrays.stream(EventTypeWebHookDelbank.values())
                .filter(t -> t.name().equals(enumName))
                .map(EventTypeWebHookDelbank::getValue)
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("EventType '%s' não encontrado.", enumName)));
    }
}
