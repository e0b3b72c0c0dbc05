/*
 * Enumerates three service types with string codes "1" to "3" and descriptions. Jackson writes a
 * constant as its code and reads it through fromValue. ENUM_VALUES is a second lookup structure,
 * built once by EnumUtils from this class.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TipoServicoCartorio implements EnumConverter<TipoServicoCartorio, String> {

    NOTARIAL("1", "Notarial"),
    REGISTRO_IMOVEIS("2", "Registro de Imóveis"),
    REGISTRO_TITULOS_DOCUMENTOS("3", "Registro de Títulos e Documentos");

    /**
     * Declared after the constants, so all three exist when getEnumValuesMap runs during class
     * initialization.
     */
    public static final EnumValues<TipoServicoCartorio, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoServicoCartorio.class);

    private final String codigo;
    private final String descricao;

    TipoServicoCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoServicoCartorio fromValue(String codigo) {
        // Returns null for null input or an unmatched code such as "4".
        return Arrays.stream(values()).filter(e -> e.codigo.equals(codigo)).findFirst().orElse(null);
    }

    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
