package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.parcelamento.TipoParcelamento;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoParcelamento as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoParcelamentoConverter implements AttributeConverter<TipoParcelamento, String> {

    @Override
    public String convertToDatabaseColumn(TipoParcelamento attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoParcelamento convertToEntityAttribute(String dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoParcelamento.fromValue(dbData);
    }
}
