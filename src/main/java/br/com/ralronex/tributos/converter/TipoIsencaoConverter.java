package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoIsencao;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoIsencao as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoIsencaoConverter implements AttributeConverter<TipoIsencao, String> {

    @Override
    public String convertToDatabaseColumn(TipoIsencao attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoIsencao convertToEntityAttribute(String dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoIsencao.fromValue(dbData);
    }
}
