/*
 * Tracks the payment status of a DMS delivery as open, partial or concluded. Each status is stored
 * and exchanged in JSON as a one-letter indice.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;

public enum EntregaDmsStatusPagamentoEnum implements EnumConverter<EntregaDmsStatusPagamentoEnum, String> {
    ABERTO("A", "Aberto"),
    PARCIAL("P", "Parcial"),
    CONCLUIDO("C", "Concluido");

    /**
     * The indice is also the converter value, so getIndice and getValue return the same letter.
     */
    @Getter
    private final String indice;
    @Getter
    private final String descricao;

    EntregaDmsStatusPagamentoEnum(String indice, String descricao) {
        this.indice = indice;
        this.descricao = descricao;
    }

    public static final EnumValues<EntregaDmsStatusPagamentoEnum, String> ENUM_VALUES =
            EnumUtils.getEnumValuesMap(EntregaDmsStatusPagamentoEnum.class);

    /**
     * Resolves a letter through the shared ENUM_VALUES map, for example "P" to PARCIAL.
     */
    @JsonCreator
    public static EntregaDmsStatusPagamentoEnum fromValue(String indice) {
        return ENUM_VALUES.getEnum(indice);
    }

    @JsonValue
    @Override
    public String getValue() {
        return indice;
    }
}
