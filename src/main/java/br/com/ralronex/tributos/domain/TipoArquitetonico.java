/*
 * Architectural unit types keyed by numeric codes 1 to 11, mapped to and from JSON through the
 * Long code. toEntity turns a constant into a TipoArquitetonicoDominio object carrying the same id
 * and label, for code that needs the persistent form.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoArquitetonico implements EnumConverter<TipoArquitetonico,Long> {

    CASA(1l, "Casa"),
    APARTAMENTO(2l, "Apartamento"),
    VAGA_DE_GARAGEM(3l, "Vaga de Garagem"),
    LAJE(4l, "Laje"),
    SALA(5l, "Sala"),
    CONJUNTO_DE_SALAS(6l, "Conjunto de Salas"),
    LOJA(7l, "Loja"),
    SOBRELOJA(8l, "Sobreloja"),
    ESTACIONAMENTO(9l, "Estacionamento"),
    BARRACAO(10l, "Barracão"),
    GALPAO(11l, "Galpão"),
    ;

    public static final EnumValues<TipoArquitetonico, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoArquitetonico.class);
    private final Long codigo;
    private final String descricao;

    TipoArquitetonico(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoArquitetonico fromValue(Long codigo) {
        // Example: fromValue(5L) yields SALA, using the map filled once when the class loads.
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Builds a new instance on each call; GALPAO gives id 11 and description "Galpão", so the
     * entity's id always equals the enum code.
     */
    public TipoArquitetonicoDominio toEntity() {
        final TipoArquitetonicoDominio dominio = new TipoArquitetonicoDominio();
        dominio.setId(codigo);
        dominio.setDescricao(descricao);
        return dominio;
    }
}
