/*
 * Auto-applied converter between ServicoPeriodo and a String column, writing getValue and reading
 * through fromValue.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.ServicoPeriodo;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ServicoPeriodoConverter implements AttributeConverter<ServicoPeriodo, String> {

    @Override
    public String convertToDatabaseColumn(ServicoPeriodo attribute) {
        // A null attribute yields NULL instead of a getValue call.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public ServicoPeriodo convertToEntityAttribute(String dbData) {
        return ServicoPeriodo.fromValue(dbData);
    }

}
