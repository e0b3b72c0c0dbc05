/*
 * Auto-applied converter that persists MotivoDevolucao as the Integer from getValue and restores
 * it from the column with fromValue.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.MotivoDevolucao;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class MotivoDevolucaoConverter implements AttributeConverter<MotivoDevolucao, Integer> {
    @Override
    public Integer convertToDatabaseColumn(MotivoDevolucao motivoDevolucao) {
        // Guard so a null reason becomes a NULL column rather than a call on null.
        if (Objects.isNull(motivoDevolucao)) {
            return null;
        }
        return motivoDevolucao.getValue();
    }

    @Override
    public MotivoDevolucao convertToEntityAttribute(Integer integer) {
        // fromValue receives the Integer unchecked, NULL included.
        return MotivoDevolucao.fromValue(integer);
    }
}
