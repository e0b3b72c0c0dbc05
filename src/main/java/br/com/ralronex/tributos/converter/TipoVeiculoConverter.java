package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoVeiculo;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoVeiculo as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoVeiculoConverter implements AttributeConverter<TipoVeiculo, Character> {

    @Override
    public Character convertToDatabaseColumn(TipoVeiculo attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoVeiculo convertToEntityAttribute(Character dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoVeiculo.fromValue(dbData);
    }
}
