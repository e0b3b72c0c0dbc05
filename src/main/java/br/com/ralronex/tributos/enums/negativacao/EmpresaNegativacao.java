/*
 * Lists the credit-bureau companies a negativation can be sent to, identified in JSON and lookups
 * by constant name.
 */
package br.com.ralronex.tributos.enums.negativacao;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum EmpresaNegativacao implements EnumConverter<EmpresaNegativacao, String> {
    PREVINITY("Previnity"),
    EQUIFAX("Equifax"),
    HOMOLOGACAO("Homologação");

    private final String descricao;

    /**
     * Built once at class load from every constant, after they exist; fromValue hands all JSON
     * decoding to this table.
     */
    public static final EnumValues<EmpresaNegativacao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(EmpresaNegativacao.class);

    @JsonCreator
    public static EmpresaNegativacao fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }

    /**
     * Returns name(), such as "EQUIFAX", not the accented description, so editing a description
     * never changes the value.
     */
    @Override
    public String getValue() {
        return this.name();
    }
}
