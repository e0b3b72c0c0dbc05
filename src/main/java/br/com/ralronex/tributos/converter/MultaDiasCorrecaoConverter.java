/*
 * Keeps MultaDiasCorrecao in a String column: getValue on write, fromValue on read, with autoApply
 * covering every attribute of that type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.MultaDiasCorrecao;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class MultaDiasCorrecaoConverter implements AttributeConverter<MultaDiasCorrecao, String> {

    @Override
    public String convertToDatabaseColumn(MultaDiasCorrecao attribute) {
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public MultaDiasCorrecao convertToEntityAttribute(String dbData) {
        // Unknown or NULL column values are left for fromValue to handle.
        return MultaDiasCorrecao.fromValue(dbData);
    }
}
