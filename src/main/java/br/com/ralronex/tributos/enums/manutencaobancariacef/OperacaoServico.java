/*
 * Names three boleto operations: include, change and write off. Jackson writes each as its
 * descricao, which matches the constant name.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum OperacaoServico implements EnumConverter<OperacaoServico, String> {

    INCLUI_BOLETO("INCLUI_BOLETO"),
    ALTERA_BOLETO("ALTERA_BOLETO"),
    BAIXA_BOLETO("BAIXA_BOLETO");

    @Getter
    private final String descricao;

    /**
     * Returns descricao, which is identical to name() for all three constants.
     */
    @Override
    @JsonValue
    public String getValue() {
        return descricao;
    }
}
