/*
 * Batch origin type with four constants, each stored and serialized as a one-letter code and read
 * back through fromValue and the ENUM_VALUES lookup.
 */
package br.com.ralronex.tributos.domain.pagamento;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoPagamentoLote implements EnumConverter<TipoPagamentoLote, String> {

    ARQUIVO("A", "Arquivo"),
    MANUAL("M", "Manual"),
    PIX("P", "Pix"),
    SANEPAR("S", "Sanepar");

    private final String codigo;
    private final String descricao;

    /**
     * Built after all four constants exist, because enum constants initialize before other static
     * fields.
     */
    public static final EnumValues<TipoPagamentoLote, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoPagamentoLote.class);

    TipoPagamentoLote(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * JSON input such as "P" is resolved to PIX through this lookup.
     */
    @JsonCreator
    public static TipoPagamentoLote fromValue(String indice) {
        return ENUM_VALUES.getEnum(indice);
    }

    /**
     * Serializes the code rather than the constant name, for example MANUAL becomes "M".
     */
    @JsonValue
    @Override
    public String getValue() {
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

}
