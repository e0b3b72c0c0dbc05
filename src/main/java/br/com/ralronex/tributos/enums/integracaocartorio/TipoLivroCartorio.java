/*
 * Enumerates the two book types with string codes and descriptions; JSON holds only the code,
 * written by getCodigo and parsed by fromValue.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TipoLivroCartorio implements EnumConverter<TipoLivroCartorio, String> {
    REGISTRO_GERAL("1", "Lv.2-Registro Geral(matrícula)"),
    TRANSCRICAO_TRANSMISSOES("2", "Transcrição das Transmissões");

    private final String codigo;
    private final String descricao;

    TipoLivroCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Returns null instead of throwing for null or unmatched input: "1" gives REGISTRO_GERAL, "3"
     * gives null.
     */
    @JsonCreator
    public static TipoLivroCartorio fromValue(String codigo) {
        return Arrays.stream(values()).filter(e -> e.codigo.equals(codigo)).findFirst().orElse(null);
    }

    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
