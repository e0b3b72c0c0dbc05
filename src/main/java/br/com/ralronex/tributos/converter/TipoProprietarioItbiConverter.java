package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoProprietarioItbi;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoProprietarioItbi as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoProprietarioItbiConverter implements AttributeConverter<TipoProprietarioItbi, String> {

    @Override
    public String convertToDatabaseColumn(TipoProprietarioItbi attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoProprietarioItbi convertToEntityAttribute(String dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoProprietarioItbi.fromValue(dbData);
    }
}
