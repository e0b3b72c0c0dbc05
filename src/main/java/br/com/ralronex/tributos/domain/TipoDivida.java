/*
 * Enumerates debt types, each with a one-letter code and a display description; JSON carries only
 * the code, and a static lookup table built from every constant maps a code back to its constant.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum TipoDivida implements EnumConverter<TipoDivida, String> {

    IPTU("I", "I.P.T.U"),
    ITBI("T", "I.T.B.I"),
    CONTRIBUICAO_MELHORIA("C", "Contribuição de Melhoria"),
    ALVARA("A", "Alvará"),
    ISS_FIXO("F", "I.S.S. Fixo"),
    ISS_HOMOLOGADO("H", "I.S.S. Homologado"),
    REPARCELAMENTO("R", "Reparcelamento"),
    GERAL("G", "Geral (Avulso)"),
    AUTO_INFRACAO("U", "Auto de Infração")
    ;

    private final String codigo;
    private final String descricao;

    /**
     * Enum constants are initialized before this static field, so the table is built over all nine
     * constants already created.
     */
    public static final EnumValues<TipoDivida, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoDivida.class);

    /**
     * Jackson calls this to turn a JSON code such as "I" into IPTU.
     */
    @JsonCreator
    public static TipoDivida fromValue(final String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        return this.codigo;
    }

    public String getCodigo() { return this.codigo; }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
