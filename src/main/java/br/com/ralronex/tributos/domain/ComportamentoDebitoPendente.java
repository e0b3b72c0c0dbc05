/*
 * Enum of the two ways pending debts affect issuing: warn and allow it, or block it. Its JSON
 * value is the constant name, so AVISO is written as "AVISO", and fromValue resolves names through
 * ENUM_VALUES.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum ComportamentoDebitoPendente implements EnumConverter<ComportamentoDebitoPendente, String> {
    AVISO("Avisar e Permitir Emissão"),
    BLOQUEIO("Bloquear Emissão");

    private final String descricao;

    public static final EnumValues<ComportamentoDebitoPendente, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(ComportamentoDebitoPendente.class);

    @JsonCreator
    public static ComportamentoDebitoPendente fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }

    /**
     * Returns name() rather than descricao, so renaming a constant changes the JSON it is written
     * as.
     */
    @Override
    @JsonValue
    public String getValue() {
        return this.name();
    }
}
