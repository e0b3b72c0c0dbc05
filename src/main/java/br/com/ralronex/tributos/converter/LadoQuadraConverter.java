/*
 * Converts LadoQuadra to its String code for the database and back through fromValue, applied
 * automatically by JPA to all attributes of that type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.LadoQuadra;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class LadoQuadraConverter implements AttributeConverter<LadoQuadra, String> {

    @Override
    public String convertToDatabaseColumn(LadoQuadra attribute) {
        // Null maps to NULL without calling getValue.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public LadoQuadra convertToEntityAttribute(String dbData) {
        return LadoQuadra.fromValue(dbData);
    }

}
