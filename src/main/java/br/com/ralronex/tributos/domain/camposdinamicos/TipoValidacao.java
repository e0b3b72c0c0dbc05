/*
 * Lists the validation rule kinds, each with a display description. The converter value is the
 * constant name, and fromValue maps that name back to a constant, so descriptions are for display
 * only.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.enumerable.EnumConverter;

import java.util.stream.Stream;

import lombok.Getter;

@Getter
public enum TipoValidacao implements EnumConverter<TipoValidacao, String> {
    OBRIGATORIO_SE_PRESENTE("Obrigatório se presente"),
    OBRIGATORIO_SE_AUSENTE("Obrigatório se ausente"),
    PROIBIDO_SE_PRESENTE("Proibido se presente"),
    PROIBIDO_SE_AUSENTE("Proibido se ausente"),
    OBRIGATORIO_SE_IGUAL("Obrigatório se igual"),
    PROIBIDO_SE_IGUAL("Proibido se igual");

    private final String descricao;

    TipoValidacao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * A linear scan over the constants: fromValue("PROIBIDO_SE_IGUAL") gives PROIBIDO_SE_IGUAL,
     * while a description, an unknown string or null gives null.
     */
    public static TipoValidacao fromValue(String value) {
        return Stream.of(TipoValidacao.values())
                .filter(t -> t.getValue().equals(value))
                .findFirst()
                .orElse(null);
    }

    /**
     * Conversion uses name(), so renaming a constant breaks stored data.
     */
    @Override
    public String getValue() {
        return this.name();
    }

}
