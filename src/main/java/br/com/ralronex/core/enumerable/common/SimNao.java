package br.com.ralronex.core.enumerable.common;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * The 'S'/'N' flag of the legacy columns and parameters, with conversions to and from Boolean.
 */
public enum SimNao implements EnumConverter<SimNao, String> {

    SIM("S", "Sim"),
    NAO("N", "Não");

    public static final EnumValues<SimNao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SimNao.class);

    private final String sigla;

    private final String descricao;

    SimNao(String sigla, String descricao) {
        this.sigla = sigla;
        this.descricao = descricao;
    }

    /**
     * "S" or "N".
     */
    public String getSigla() {
        return sigla;
    }

    @JsonValue
    @Override
    public String getValue() {
        return sigla;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @JsonCreator
    public static SimNao fromValue(String sigla) {
        return ENUM_VALUES.getEnum(sigla);
    }

    /**
     * The sigla for a boolean: "S" for true, "N" for false.
     */
    public static String fromBoolean(boolean value) {
        return value ? SIM.sigla : NAO.sigla;
    }

    /**
     * TRUE for "S", FALSE for "N" (case and surrounding blanks ignored); null for null, blank or
     * any other text.
     */
    public static Boolean toBoolean(String value) {
        return toBoolean(value, null);
    }

    /**
     * As {@link #toBoolean(String)}, but null, blank or unrecognised text gives the default.
     */
    public static Boolean toBoolean(String value, Boolean defaultValue) {
        if (Objects.isNull(value)) {
            return defaultValue;
        }
        String sigla = value.trim();
        if (SIM.sigla.equalsIgnoreCase(sigla)) {
            return Boolean.TRUE;
        }
        if (NAO.sigla.equalsIgnoreCase(sigla)) {
            return Boolean.FALSE;
        }
        return defaultValue;
    }
}
