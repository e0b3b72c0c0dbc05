/*
 * Lifecycle states of a calculation across simulation, debt generation, print lot, carnê and
 * print-shop file stages. Most stages have an in-progress, done and error state, and the
 * simulation also has a cancelled state. Each constant carries a stored code returned by getValue
 * and a label returned by getDescricao. ENUM_VALUES is a lookup built from these constants.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum SituacaoCalculo implements EnumConverter<SituacaoCalculo, String> {
    GERANDO_SIMULACAO("GERANDO_SIMULACAO", "Gerando Simulação"),
    SIMULACAO_GERADA("SIMULACAO_GERADA", "Simulação Gerada"),
    ERRO_SIMULACAO("ERRO_SIMULACAO", "Erro na Simulação"),
    SIMULACAO_CANCELADA("SIMULACAO_CANCELADA", "Simulação Cancelada"),
    GERANDO_DEBITO("GERANDO_DEBITO", "Gerando Débito"),
    DEBITO_GERADO("DEBITO_GERADO", "Débito Gerado"),
    ERRO_GERACAO_DEBITO("ERRO_GERACAO_DEBITO", "Erro na Geração de Débito"),
    LOTE_GERADO("LOTE_GERADO", "Lote Impressão Gerado"),
    GERANDO_CARNE("GERANDO_CARNE", "Gerando Carnê"),
    CARNE_GERADO("CARNE_GERADO", "Carnê Gerado"),
    ERRO_GERACAO_CARNE("ERRO_GERACAO_CARNE", "Erro na Geração do Carnê"),
    ARQUIVO_GERADO("ARQUIVO_GERADO","Arquivo Gráfica Gerado");
    

    /**
     * Every code equals its constant's name, but the code, not the name, is what getValue exposes,
     * so renaming a constant alone leaves stored values unchanged.
     */
    private String codigo;
    private String descricao;

    SituacaoCalculo(String codigo, String descricao) {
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

    /**
     * Declared after the constants, so it is initialized once all of them exist.
     */
    public static final EnumValues<SituacaoCalculo, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoCalculo.class);
}
