/*
 * Converts SituacaoExercicioMes to its String value for storage and back on load; autoApply
 * applies it to each entity attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.exerciciomes.SituacaoExercicioMes;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoExercicioMesConverter implements AttributeConverter<SituacaoExercicioMes, String> {
    @Override
    public String convertToDatabaseColumn(SituacaoExercicioMes attribute) {
        // Null maps to a NULL column without touching getValue.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public SituacaoExercicioMes convertToEntityAttribute(String dbData) {
        return SituacaoExercicioMes.fromValue(dbData);
    }
}
