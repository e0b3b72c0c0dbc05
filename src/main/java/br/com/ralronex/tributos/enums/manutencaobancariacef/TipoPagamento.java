/*
 * Lists which paid amounts are accepted: any value, a value between minimum and maximum, only the
 * minimum, or no divergent value. Jackson writes each as its descricao, which repeats the constant
 * name.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum TipoPagamento implements EnumConverter<TipoPagamento, String> {

    ACEITA_QUALQUER_VALOR("ACEITA_QUALQUER_VALOR"),
    ACEITA_VALORES_ENTRE_MINIMO_MAXIMO("ACEITA_VALORES_ENTRE_MINIMO_MAXIMO"),
    SOMENTE_VALOR_MINIMO("SOMENTE_VALOR_MINIMO"),
    NAO_ACEITA_VALOR_DIVERGENTE("NAO_ACEITA_VALOR_DIVERGENTE");

    @Getter
    private final String descricao;

    /**
     * No reverse lookup is defined here, unlike the Long-coded enums in this package.
     */
    @Override
    @JsonValue
    public String getValue() {
        return descricao;
    }
}
