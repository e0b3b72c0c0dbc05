package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.TipoOutrasTaxas;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoOutrasTaxas as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoOutrasTaxasConverter implements AttributeConverter<TipoOutrasTaxas, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoOutrasTaxas attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoOutrasTaxas convertToEntityAttribute(Long dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoOutrasTaxas.fromValue(dbData);
    }
}
