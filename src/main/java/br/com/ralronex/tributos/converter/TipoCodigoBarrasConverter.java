/*
 * Maps TipoCodigoBarras to the Long from getValue and back through fromValue; autoApply makes JPA
 * use it for each attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoCodigoBarras;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoCodigoBarrasConverter implements AttributeConverter<TipoCodigoBarras, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoCodigoBarras attribute) {
        // Null is written as NULL without calling getValue.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public TipoCodigoBarras convertToEntityAttribute(Long dbData) {
        return TipoCodigoBarras.fromValue(dbData);
    }

}
