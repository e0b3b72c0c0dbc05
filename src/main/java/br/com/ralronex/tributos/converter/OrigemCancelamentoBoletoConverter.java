/*
 * Writes OrigemCancelamentoBoleto as its String value and reads it back with fromValue; autoApply
 * means no attribute of this type needs its own converter annotation.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.OrigemCancelamentoBoleto;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class OrigemCancelamentoBoletoConverter implements AttributeConverter<OrigemCancelamentoBoleto, String> {

    @Override
    public String convertToDatabaseColumn(OrigemCancelamentoBoleto attribute) {
        // Null short-circuits to a NULL column.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public OrigemCancelamentoBoleto convertToEntityAttribute(String dbData) {
        return OrigemCancelamentoBoleto.fromValue(dbData);
    }

}
