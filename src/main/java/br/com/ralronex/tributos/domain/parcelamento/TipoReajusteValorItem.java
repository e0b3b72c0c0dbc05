package br.com.ralronex.tributos.domain.parcelamento;

import lombok.Getter;

/**
 * Value table touched by an item of an adjustment (reajuste de valores); stored by constant name.
 */
@Getter
public enum TipoReajusteValorItem {

    TABELA_VALOR("Tabela de Valores"),
    TABELA_TESTADA("Tabela de Testada"),
    TABELA_TESTADA_GENERICA("Tabela de Testada Genérica");

    private final String descricao;

    TipoReajusteValorItem(String descricao) {
        this.descricao = descricao;
    }
}
