/*
 * Filters for a debt query: all debts, open debts only, or the roll. Codes are 0, 1 and 2. Jackson
 * reads the filter through fromValue, which accepts any object whose text is a number, and writes
 * it back as the numeric code.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.exception.RecordNotFoundException;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

import lombok.Getter;

/**
 * Lombok adds getCodigo and getDescricao for the two fields.
 */
@Getter
public enum TipoConsultaDebito implements EnumConverter<TipoConsultaDebito, Long> {
    TODOS("Todos", 0L),
    EM_ABERTO("Em Aberto", 1L),
    ROL("Rol", 2L),
    ;

    private Long codigo;
    private String descricao;

    public static final EnumValues<TipoConsultaDebito, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoConsultaDebito.class);
    /**
     * Takes the description before the code, the reverse of the argument order the sibling enums
     * use.
     */
    TipoConsultaDebito(String descricao, Long codigo) {
        this.descricao = descricao;
        this.codigo = codigo;
    }

    @JsonCreator
    public static TipoConsultaDebito fromValue(Object codigo) {
        // Converts the input with toString and then Long.valueOf, so 1, 1L and "1" all resolve to
        // EM_ABERTO. The parse runs inside the filter, so text that is not a number throws
        // NumberFormatException instead of RecordNotFoundException, and a null input throws
        // NullPointerException. A numeric input with no matching constant, such as 5, throws
        // RecordNotFoundException.
        return Stream.of(TipoConsultaDebito.values())
                .filter(t -> t.getValue().equals(Long.valueOf(codigo.toString())))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O TipoConsultaDebito '%s' não existe.", codigo)));
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }
}
