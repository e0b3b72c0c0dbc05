/*
 * Maps charge fee types to and from their JSON strings; Jackson reads through fromValue and writes
 * through getValue. getValueEnumName converts a constant name into its JSON string. Each lookup
 * throws RecordNotFoundException when no constant matches.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TaxesTypeDelbank {
    /**
     * For these two constants the name and the JSON string are the same, so both lookups accept
     * the same text; the two below differ.
     */
    FIXED_AMOUNT("FIXED_AMOUNT"),
    PERCENTAGE("PERCENTAGE"),
    TIPO_JUROS_FIXO_QRCODE_DIA("FIXED_AMOUNT_CALENDAR_DAY"),
    TIPO_JUROS_PERCENTAGEM_QRCODE_DIA("PERCENTAGE_PER_DAY_CALENDAR_DAY");

    private final String value;

    TaxesTypeDelbank(String value) {
        this.value = value;
    }

    @JsonCreator
    public static TaxesTypeDelbank fromValue(String value) {
        return Arrays.stream(TaxesTypeDelbank.values())
                .filter(t -> t.value.equals(value))
                .findFirst()
                .orElseThrow(() ->
                        new RecordNotFoundException(String.format("O tipo de taxa '%s' não existe.", value)));
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    /**
     * Example: "TIPO_JUROS_FIXO_QRCODE_DIA" returns "FIXED_AMOUNT_CALENDAR_DAY", and passing that
     * result back in throws.
     */
    public static String getValueEnumName(String enumName){
        return Arrays.stream(TaxesTypeDelbank.values())
                .filter(t -> t.name().equals(enumName))
                .map(TaxesTypeDelbank::getValue)
                .findFirst()
                .orElseThrow(() ->
                        new RecordNotFoundException(String.format("O tipo de taxa '%s' não existe.", enumName)));

    }
}
