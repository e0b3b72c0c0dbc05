/*
 * Gives each registry kind a numeric code and a label. JSON reads and writes it by that Long code
 * through getValue and fromValue. The reverse lookup is the private EnumValues table that
 * EnumUtils builds from these constants.
 */
package br.com.ralronex.tributos.enums.hibernatesearch;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoCadastroIndexacao implements EnumConverter<TipoCadastroIndexacao, Long> {

    TODOS(0L, "Todos"),
    IMOBILIARIO(1L, "Imobiliário"),
    MOBILIARIO(2L, "Mobiliário"),
    RURAL(3L, "Rural"),
    /**
     * AVULSO (9) is declared before CEMITERIO (4), so ordinal() does not follow the codes; convert
     * through getValue and fromValue, not by position.
     */
    AVULSO(9L, "Avulso"),
    CEMITERIO(4L, "Cemitério");

    /**
     * Private and built at class initialization, so fromValue is the only way in from outside.
     */
    private static final EnumValues<TipoCadastroIndexacao, Long> VALUES = EnumUtils.getEnumValuesMap(TipoCadastroIndexacao.class);

    private final Long codigo;
    private final String descricao;

    TipoCadastroIndexacao(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @JsonValue
    @Override
    public Long getValue() {
        return codigo;
    }

    /**
     * Jackson uses this to turn a JSON number back into a constant through the VALUES table.
     */
    @JsonCreator
    public static TipoCadastroIndexacao fromValue(Long value) {
        return VALUES.getEnum(value);
    }

}
