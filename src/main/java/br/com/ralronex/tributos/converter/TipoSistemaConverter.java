package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoSistema;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoSistema as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoSistemaConverter implements AttributeConverter<TipoSistema, String> {

    @Override
    public String convertToDatabaseColumn(TipoSistema attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoSistema convertToEntityAttribute(String dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoSistema.fromValue(dbData);
    }
}
