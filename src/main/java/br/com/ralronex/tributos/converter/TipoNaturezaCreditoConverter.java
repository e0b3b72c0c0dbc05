package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.dto.TipoNaturezaCredito;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoNaturezaCredito as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoNaturezaCreditoConverter implements AttributeConverter<TipoNaturezaCredito, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoNaturezaCredito attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoNaturezaCredito convertToEntityAttribute(Long dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoNaturezaCredito.fromValue(dbData);
    }
}
