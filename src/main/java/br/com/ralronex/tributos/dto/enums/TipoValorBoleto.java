/*
 * Whether a boleto amount is a fixed value or a percentage, written to JSON as the number 1 or 2.
 */
package br.com.ralronex.tributos.dto.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

public enum TipoValorBoleto {
    VALOR(1L),
    PERCENTUAL (2L);

    private final Long codigo;

    TipoValorBoleto(Long codigo) {
        this.codigo = codigo;
    }

    /**
     * Compares the string form of each code, so "2" gives PERCENTUAL while "02" or "2.0" throws
     * RecordNotFoundException.
     */
    @JsonCreator
    public static TipoValorBoleto fromValue(String value) {
        return Stream.of(TipoValorBoleto.values())
                .filter(t -> t.getValue().toString().equals(value))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(
                        String.format("O Tipo de Valor '%s' não existe.", value)));
    }

    @JsonValue
    public Long getValue() {
        return this.codigo;
    }
}
