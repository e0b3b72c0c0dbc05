/*
 * Company size classes keyed by a one-character flag, "1" to "4". JSON carries the flag through
 * getValue, and fromValue resolves it back with the shared ENUM_VALUES map.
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
public enum PorteEmpresa implements EnumConverter<PorteEmpresa, String> {
    ME("1", "ME (Microempresa)"),
    EPP("2", "EPP (Empresa de Pequeno Porte)"),
    MEI("3", "MEI (Microempreendedor Individual)"),
    DEMAIS("4", "Demais");

    @Getter
    private final String flag;
    @Getter
    private final String descricao;

    /**
     * This map is public so other code can look up by flag directly. It is built after all four
     * constants exist, because enum constants are created before static fields.
     */
    public static final EnumValues<PorteEmpresa, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(PorteEmpresa.class);

    @Override
    @JsonValue
    public String getValue() {
        return flag;
    }

    @JsonCreator
    public static PorteEmpresa fromValue(String flag) {
        return ENUM_VALUES.getEnum(flag);
    }
}
