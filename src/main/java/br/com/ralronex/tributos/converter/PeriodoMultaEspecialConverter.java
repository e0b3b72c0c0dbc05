/*
 * Converts PeriodoMultaEspecial to its String value for storage and back through fromValue;
 * autoApply makes JPA use it wherever this type appears on an entity.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.PeriodoMultaEspecial;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class PeriodoMultaEspecialConverter implements AttributeConverter<PeriodoMultaEspecial, String> {

    @Override
    public String convertToDatabaseColumn(PeriodoMultaEspecial attribute) {
        // A null period is written as NULL.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public PeriodoMultaEspecial convertToEntityAttribute(String dbData) {
        return PeriodoMultaEspecial.fromValue(dbData);
    }
}
