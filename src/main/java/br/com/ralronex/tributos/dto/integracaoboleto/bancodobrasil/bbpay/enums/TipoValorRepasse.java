/*
 * Pairs each transfer value type with its lower-case JSON text. Jackson reads through fromValue
 * and writes through getDescricao, and getDescricaoEnum turns a constant name into that text.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TipoValorRepasse {
    PERCENTUAL("percentual"), FIXO("fixo");

    private final String descricao;

    TipoValorRepasse(String descricao) {
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoValorRepasse fromValue(String value) {
        // Ignores case, so "Fixo" yields FIXO. Null or any other text throws
        // RecordNotFoundException instead of Jackson producing a null constant.
        return Arrays.stream(TipoValorRepasse.values()).filter(t -> t.descricao.equalsIgnoreCase(value)).findFirst()
                .orElseThrow(() -> new RecordNotFoundException(
                        String.format("O TipoValorRepasse '%s' não existe.", value)));
    }

    @JsonValue
    public String getDescricao() {
        return descricao;
    }

    public static String getDescricaoEnum(String name) {
        // Compares against the constant name ignoring case. Since each text equals its lower-cased
        // name, "percentual" returns "percentual" here too.
        return Arrays.stream(TipoValorRepasse.values()).filter(t -> t.name().equalsIgnoreCase(name))
                .map(TipoValorRepasse::getDescricao).findFirst().orElseThrow(() -> new RecordNotFoundException(
                        String.format("O TipoValorRepasse '%s' não existe.", name)));
    }
}
