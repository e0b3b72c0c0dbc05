/*
 * States of a file-generation lot: generating, generated or failed. Each constant has a stored
 * code returned by getValue and a label returned by getDescricao. ENUM_VALUES gives a lookup built
 * from the constants.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum SituacaoLoteGeracaoArquivo implements EnumConverter<SituacaoLoteGeracaoArquivo, String> {
    GERANDO_ARQUIVO("GERANDO_ARQUIVO", "Gerando Arquivo"),
    ARQUIVO_GERADO("ARQUIVO_GERADO", "Arquivo Gerado"),
    ERRO_GERACAO("ERRO_GERACAO", "Erro na Geração do arquivo");

    /**
     * Each code matches its constant's name; getValue returns this code rather than the name.
     */
    private String codigo;
    private String descricao;

    SituacaoLoteGeracaoArquivo(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    public static final EnumValues<SituacaoLoteGeracaoArquivo, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoLoteGeracaoArquivo.class);
}
