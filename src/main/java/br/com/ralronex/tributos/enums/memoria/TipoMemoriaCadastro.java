/*
 * Enumerates three kinds of registration memory, each with an integer code and a display label;
 * Jackson writes the code as the JSON value and reads it back through fromValue.
 */
package br.com.ralronex.tributos.enums.memoria;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TipoMemoriaCadastro implements EnumConverter<TipoMemoriaCadastro, Integer> {
    RECADASTRAMENTO(1, "Recadastramento"),
    CONTENCIOSO(2, "Contencioso"),
    CALCULOANUAL(3, "Cálculo Anual");

    /**
     * Searches the constants one by one, comparing codes with equals; an unknown or null code
     * yields null instead of an exception.
     */
    @JsonCreator
    public static TipoMemoriaCadastro fromValue(Integer tipoMemoriaCadastro) {
        return Arrays.stream(TipoMemoriaCadastro.values())
                .filter(tipoMemoriaCadastroEnum -> tipoMemoriaCadastroEnum.getCodigo().equals(tipoMemoriaCadastro))
                .findFirst().orElse(null);
    }

    @JsonValue
    private final Integer codigo;
    private final String descricao;

    @Override
    public Integer getValue() {
        return codigo;
    }

}
