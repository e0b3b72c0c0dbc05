package br.com.ralronex.tributos.domain.parcelamento;

import lombok.Getter;

/**
 * Kind of adjustment of value tables (reajuste de valores); stored by constant name.
 */
@Getter
public enum TipoReajusteValor {

    ANUAL("Anual");

    private final String descricao;

    TipoReajusteValor(String descricao) {
        this.descricao = descricao;
    }
}
