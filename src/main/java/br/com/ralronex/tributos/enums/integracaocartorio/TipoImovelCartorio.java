/*
 * Maps each property type to a two-digit string code and a display description. Jackson writes a
 * constant as its code through getCodigo and reads it back through fromValue, so JSON carries only
 * the code, never the constant name.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TipoImovelCartorio implements EnumConverter<TipoImovelCartorio, String> {

    LOJA("15", "Loja"),
    GALPAO("31", "Galpão"),
    APARTAMENTO("65", "Apartamento"),
    CASA("67", "Casa"),
    FAZENDA_SITIO_CHACARA("69", "Fazenda/Sítio/Chácara"),
    TERRENO_FRACAO("71", "Terreno/Fração"),
    OUTROS("89", "Outros"),
    SALA("90", "Sala"),
    CONJUNTO_SALAS("91", "Conjunto de salas"),
    SOBRELOJA("92", "Sobreloja"),
    VAGA_GARAGEM("93", "Vaga de Garagem"),
    LAJE("94", "Laje"),
    ESTACIONAMENTO("95", "Estacionamento"),
    BARRACO("96", "Barraco");

    private final String codigo;
    private final String descricao;

    TipoImovelCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Scans values() on every call. A null or unknown code yields null rather than an exception,
     * so a JSON field with an unrecognized code deserializes to null. Example: "67" gives CASA and
     * "68" gives null.
     */
    @JsonCreator
    public static TipoImovelCartorio fromValue(String codigo) {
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
