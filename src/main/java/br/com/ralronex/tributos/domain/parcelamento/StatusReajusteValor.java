package br.com.ralronex.tributos.domain.parcelamento;

import lombok.Getter;

/**
 * State of a yearly adjustment of value tables (reajuste de valores); stored by constant name.
 */
@Getter
public enum StatusReajusteValor {

    SIMULACAO("Simulação"),
    EFETIVADO("Efetivado"),
    ESTORNADO("Estornado");

    private final String descricao;

    StatusReajusteValor(String descricao) {
        this.descricao = descricao;
    }
}
