/*
 * Maps PIX status constants to and from their JSON strings. Jackson deserializes through fromValue
 * and serializes through getValue, and getVlaueEnumName converts a constant name to its JSON
 * string. Both lookups throw RecordNotFoundException on no match, null included.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum StatusPixDelbank {

    PIX_EFETIVADO("PIX_EFFECTIVE"),
    PIX_ERRO_PAGAMENTO("PIX_ERROR");

    private final String value;

    StatusPixDelbank(String value) {
        this.value = value;
    }

    /**
     * Comparison is case-sensitive, so "pix_effective" throws.
     */
    @JsonCreator
    public static StatusPixDelbank fromValue(String value) {
        return Arrays.stream(StatusPixDelbank.values())
                .filter(t -> t.value.equals(value))
                .findFirst()
                .orElseThrow(() ->
                        new RecordNotFoundException(String.format("Status pix '%s' não existe.", value)));
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    /**
     * Looks up by constant name, so "PIX_ERRO_PAGAMENTO" returns "PIX_ERROR", but "PIX_ERROR"
     * itself throws.
     */
    public static String getVlaueEnumName(String enumName){
        return Arrays.stream(StatusPixDelbank.values())
                .filter(t -> t.name().equals(enumName))
                .map(StatusPixDelbank::getValue)
                .findFirst()
                .orElseThrow(() ->
                        new RecordNotFoundException(String.format("Status pix '%s' não existe.", enumName)));

    }
}
