/*
 * Links each recipient type to its lower-case JSON text. Jackson converts in both directions
 * through fromValue and getDescricao, and getDescricaoEnum maps a constant name to that text.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TipoRecebedor {
    PARTICIPANTE("participante"), CONVENIO("convenio");

    private final String descricao;

    TipoRecebedor(String descricao) {
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoRecebedor fromValue(String value) {
        // The match ignores case, so "Convenio" and "CONVENIO" both yield CONVENIO. A null or
        // unknown value finds no match and throws RecordNotFoundException.
        return Arrays.stream(TipoRecebedor.values()).filter(t -> t.descricao.equalsIgnoreCase(value)).findFirst()
                .orElseThrow(() -> new RecordNotFoundException(
                        String.format("O IdentificadorTipoRecebedor '%s' não existe.", value)));
    }

    @JsonValue
    public String getDescricao() {
        return descricao;
    }

    public static String getDescricaoEnum(String name) {
        // Each text is its constant's name in lower case, so this accepts the same strings as
        // fromValue. For example, "PARTICIPANTE" returns "participante".
        return Arrays.stream(TipoRecebedor.values()).filter(t -> t.name().equalsIgnoreCase(name))
                .map(TipoRecebedor::getDescricao).findFirst().orElseThrow(() -> new RecordNotFoundException(
                        String.format("O IdentificadorTipoRecebedor '%s' não existe.", name)));
    }
}
