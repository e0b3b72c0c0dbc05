/*
 * Credit types with two-digit string codes "01" to "14" and descriptive labels. JSON carries the
 * code through getValue, and fromValue turns a code back into a constant via ENUM_VALUES.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum SfingeTipoCredito implements EnumConverter<SfingeTipoCredito, String> {
    /**
     * Codes are zero-padded strings, so the value stored for IPTU is the text "01", not "1".
     */
    IPTU("01", "IPTU"),
    IPTU_URBANO("02", "ITBI (URBANO)"),
    ISS("03", "ISS"),
    CONTRIBUICAO_MELHORIA("04", "CONTRIBUIÇÃO DE MELHORIA"),
    TAXAS("05", "TAXAS"),
    COSIP("06", "COSIP"),
    MULTAS("07", "MULTAS APLICADAS PELO TCE/SC"),
    OUTROS("08", "OUTROS (EMPRÉSTIMOS COMPULSÓRIOS, FOROS, LAUDÊMIOS, ALUGUÉIS, HONORÁRIOS ADVOCATÍCIOS, ETC.)"),
    TARIFAS("09", "TARIFAS"),
    OUTRAS_MULTAS("10", "OUTRAS MULTAS (EXCETO AS APLICADAS PELO TCE/SC)"),
    ITBI_RURAL("11", "ITBI RURAL"),
    ITBI_SOBREPARTILHA("12", "ITBI SOBREPARTILHA OU ITBI DIREITOS REAIS"),
    IPTU_LEILAO("13", "IPTU DECORRENTES DE LEILÃO"),
    ISS_RETIDO("14", "ISS (RETIDO)");

    @Getter
    private final String codigo;
    @Getter
    private final String descricao;

    /**
     * This public lookup is built once, after all fourteen constants are created, because enum
     * static fields initialize after the constants.
     */
    public static final EnumValues<SfingeTipoCredito, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SfingeTipoCredito.class);

    @Override
    @JsonValue
    public String getValue() {
        return codigo;
    }

    /**
     * The parameter is named flag but receives the two-digit code, for example "14" for
     * ISS_RETIDO.
     */
    @JsonCreator
    public static SfingeTipoCredito fromValue(String flag) {
        return ENUM_VALUES.getEnum(flag);
    }
}
