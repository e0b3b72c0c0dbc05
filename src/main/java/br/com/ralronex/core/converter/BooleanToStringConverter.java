package br.com.ralronex.core.converter;

import br.com.ralronex.core.enumerable.common.SimNao;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a Boolean in a varchar(1) column as 'S' (true) or 'N' (false). Null stays null both ways;
 * any other column text reads as null.
 */
@Converter
public class BooleanToStringConverter implements AttributeConverter<Boolean, String> {

    @Override
    public String convertToDatabaseColumn(Boolean attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return SimNao.fromBoolean(attribute);
    }

    @Override
    public Boolean convertToEntityAttribute(String dbData) {
        return SimNao.toBoolean(dbData);
    }
}
