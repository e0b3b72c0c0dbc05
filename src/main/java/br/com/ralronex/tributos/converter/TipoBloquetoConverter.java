/*
 * Stores TipoBloqueto as its String value and rebuilds it with fromValue, applied automatically to
 * each entity attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoBloqueto;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoBloquetoConverter implements AttributeConverter<TipoBloqueto, String> {

    @Override
    public String convertToDatabaseColumn(TipoBloqueto attribute) {
        // Null maps to NULL so getValue is never called on null.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public TipoBloqueto convertToEntityAttribute(String dbData) {
        return TipoBloqueto.fromValue(dbData);
    }

}
