/*
 * Lists the report file formats, each with a code and a description, and converts them to and from
 * JSON by code through the shared EnumConverter lookup.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoArquivoRelatorioEnum implements EnumConverter<TipoArquivoRelatorioEnum, String> {

    PDF("PDF", "PDF"),
    CSV("CSV", "TEXT/CSV");

    /**
     * Static fields of an enum are initialized only after all constants exist, so this lookup is
     * complete when first read, but fromValue must not be called from the constructor.
     */
    public static final EnumValues<TipoArquivoRelatorioEnum, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoArquivoRelatorioEnum.class);

    private final String codigo;
    private final String descricao;

    TipoArquivoRelatorioEnum(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoArquivoRelatorioEnum fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        // JSON carries the code, so CSV is written as "CSV", never as its description "TEXT/CSV".
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
