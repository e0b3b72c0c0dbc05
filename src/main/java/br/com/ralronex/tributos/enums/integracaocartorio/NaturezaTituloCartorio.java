/*
 * Gives each title nature a string code from "1" to "5" and a label. JSON writes the code through
 * getCodigo and reads it back through fromValue, a linear scan that yields null when no code
 * matches. getValue returns the same code for the EnumConverter contract.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum NaturezaTituloCartorio implements EnumConverter<NaturezaTituloCartorio, String> {

    /**
     * Codes run "1" through "5" in declaration order, so ordinal plus one equals the numeric code
     * here; still convert through the code, not the ordinal.
     */
    INSTRUMENTO_PARTICULAR("1", "Instrumento particular com força de escritura pública"),
    ESCRITURA_PUBLICA("2", "Escritura Pública"),
    TITULO_JUDICIAL("3", "Título Judicial"),
    CONTRATOS_ADMINISTRATIVOS("4", "Contratos ou termos administrativos"),
    ATOS_PAISES_ESTRANGEIROS("5", "Atos autênticos de países estrangeiros");

    private final String codigo;
    private final String descricao;

    NaturezaTituloCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Exact String equality over values(); for example "3" gives TITULO_JUDICIAL, and "6", "03" or
     * null give null.
     */
    @JsonCreator
    public static NaturezaTituloCartorio fromValue(String codigo) {
        return Arrays.stream(NaturezaTituloCartorio.values())
                .filter(e -> e.codigo.equals(codigo))
                .findFirst()
                .orElse(null);
    }

    /**
     * The JSON form; it matches getValue, so both change together.
     */
    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    /**
     * The converter value is the same string code that JSON uses.
     */
    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
