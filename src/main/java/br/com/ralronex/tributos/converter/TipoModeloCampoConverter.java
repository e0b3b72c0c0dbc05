package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoModeloCampo;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoModeloCampo as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoModeloCampoConverter implements AttributeConverter<TipoModeloCampo, String> {

    @Override
    public String convertToDatabaseColumn(TipoModeloCampo attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoModeloCampo convertToEntityAttribute(String dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoModeloCampo.fromValue(dbData);
    }
}
