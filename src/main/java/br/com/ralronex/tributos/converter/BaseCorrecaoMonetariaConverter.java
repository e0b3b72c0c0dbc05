/*
 * Maps BaseCorrecaoMonetaria attributes to a String column for JPA; autoApply makes it apply to
 * every entity field of that type without a per-field annotation. Writing uses getValue, reading
 * uses fromValue.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.BaseCorrecaoMonetaria;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class BaseCorrecaoMonetariaConverter implements AttributeConverter<BaseCorrecaoMonetaria, String> {

    @Override
    public String convertToDatabaseColumn(BaseCorrecaoMonetaria attribute) {
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public BaseCorrecaoMonetaria convertToEntityAttribute(String dbData) {
        return BaseCorrecaoMonetaria.fromValue(dbData);
    }
}
