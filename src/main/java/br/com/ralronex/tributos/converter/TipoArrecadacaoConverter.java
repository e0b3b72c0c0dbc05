/*
 * Stores TipoArrecadacao as the Long from getValue and maps column values back through fromValue;
 * autoApply covers each attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.dto.TipoArrecadacao;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoArrecadacaoConverter implements AttributeConverter<TipoArrecadacao, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoArrecadacao attribute) {
        // Null becomes NULL without calling getValue.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public TipoArrecadacao convertToEntityAttribute(Long dbData) {
        return TipoArrecadacao.fromValue(dbData);
    }

}
