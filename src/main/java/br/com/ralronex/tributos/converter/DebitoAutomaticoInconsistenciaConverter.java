/*
 * Maps DebitoAutomaticoInconsistenciaEnum to a Long column for JPA, applied automatically to all
 * attributes of that type; stored ids are turned back into constants by fromValue.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.DebitoAutomaticoInconsistenciaEnum;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class DebitoAutomaticoInconsistenciaConverter implements AttributeConverter<DebitoAutomaticoInconsistenciaEnum, Long> {

    @Override
    public DebitoAutomaticoInconsistenciaEnum convertToEntityAttribute(Long id) {
        return DebitoAutomaticoInconsistenciaEnum.fromValue(id);
    }

    @Override
    public Long convertToDatabaseColumn(DebitoAutomaticoInconsistenciaEnum attribute) {
        // The Optional chain makes a null attribute, or a constant whose getValue is null, come
        // out as a NULL column.
        return Optional.ofNullable(attribute).map(DebitoAutomaticoInconsistenciaEnum::getValue).orElse(null);
    }

}
