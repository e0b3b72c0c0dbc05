package br.com.ralronex.core.enumerable.common;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * Natural ("F") or legal ("J") person, as stored in the TIPOPESSOA columns.
 */
public enum TipoPessoa implements EnumConverter<TipoPessoa, String> {

    FISICA("F", "Física"),
    JURIDICA("J", "Jurídica");

    public static final EnumValues<TipoPessoa, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoPessoa.class);

    private final String tipo;

    private final String descricao;

    TipoPessoa(String tipo, String descricao) {
        this.tipo = tipo;
        this.descricao = descricao;
    }

    @JsonValue
    @Override
    public String getValue() {
        return tipo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Jackson reads the code ("F"/"J") or the constant name, as {@link #fromString(String)}.
     */
    @JsonCreator
    public static TipoPessoa fromValue(String tipo) {
        return fromString(tipo);
    }

    /**
     * Reads "F"/"J" (case and surrounding blanks ignored) or a constant name ("FISICA",
     * "JURIDICA"); null for null, blank or anything else.
     */
    public static TipoPessoa fromString(String value) {
        if (Objects.isNull(value)) {
            return null;
        }
        String text = value.trim();
        for (TipoPessoa tipoPessoa : values()) {
            if (tipoPessoa.tipo.equalsIgnoreCase(text) || tipoPessoa.name().equalsIgnoreCase(text)) {
                return tipoPessoa;
            }
        }
        return null;
    }
}
