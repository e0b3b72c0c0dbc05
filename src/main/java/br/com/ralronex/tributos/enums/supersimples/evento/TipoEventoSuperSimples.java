/*
 * Lists the Super Simples event types, each with a one-letter code and a description. getValue
 * exposes the code, and fromValue, which Jackson uses as its creator, resolves a code back to its
 * constant.
 */
package br.com.ralronex.tributos.enums.supersimples.evento;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoEventoSuperSimples implements EnumConverter<TipoEventoSuperSimples, String> {
    ALTERACAO("A", "Alteração"),
    EXCLUSAO("E", "Exclusão"),
    INCLUSAO("I", "Inclusão"),
    RETIFICACAO("R", "Retificação");

    private String codigo;

    private String descricao;

    @Override
    public String getValue() {
        return codigo;
    }

    /**
     * This static field is initialized only after all constants exist, so the class can be passed
     * in while building the lookup.
     */
    public static final EnumValues<TipoEventoSuperSimples, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoEventoSuperSimples.class);

    @JsonCreator
    public static TipoEventoSuperSimples fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }
}
