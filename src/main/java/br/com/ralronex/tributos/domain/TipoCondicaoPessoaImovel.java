/*
 * Codes for the condition under which a person holds a property: owner, usufructuary, tenant and
 * so on. The codes are even numbers from 12 to 26. Lookup by code goes through an EnumValues table
 * that EnumUtils builds once, and Jackson uses the same code in both directions.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoCondicaoPessoaImovel implements EnumConverter<TipoCondicaoPessoaImovel, Long> {
    PROPRIETARIO_POSSEIRO_INDIVIDUAL    (12L,   "Proprietário ou Posseiro Individual"),
    PROPRIETARIO_POSSEIRO_COMUM         (14L,   "Proprietário ou Posseiro em Comum"),
    USUFRUTUARIO                        (16L,   "Usufrutuário"),
    NU_PROPRIETARIO                     (18L,   "Nu-Proprietário"),
    PARCEITO                            (20L,   "Parceiro"),
    ARRENDATARIO                        (22L,   "Arrendatário"),
    COMANDATARIA                        (24L,   "Comandatário"),
    CONCESSIONARIO                      (26L,   "Concessionário")
    ;

    /**
     * Enum static fields are initialized after the constants are created, so all eight constants
     * already exist when this table is built from the class.
     */
    private static final EnumValues<TipoCondicaoPessoaImovel, Long> VALUES = EnumUtils.getEnumValuesMap(TipoCondicaoPessoaImovel.class);

    private final Long codigo;
    private final String descricao;

    TipoCondicaoPessoaImovel(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Serializes to the numeric code, for example USUFRUTUARIO is written as 16.
     */
    @JsonValue
    @Override
    public Long getValue() {
        return codigo;
    }

    /**
     * Used by Jackson and by callers to turn a stored code back into a constant. Resolution, and
     * what happens on an unknown code, are left to VALUES.getEnum.
     */
    @JsonCreator
    public static TipoCondicaoPessoaImovel fromValue(Long value) {
        return VALUES.getEnum(value);
    }
}
