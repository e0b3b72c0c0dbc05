/*
 * Maps TipoUnidadeMedidaRocada to a Long column using getValue on write and fromValue on read,
 * auto-applied to every entity attribute of that type.
 */
package br.com.ralronex.tributos.converter.rocada;

import br.com.ralronex.tributos.enums.rocada.TipoUnidadeMedidaRocada;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoUnidadeMedidaRocadaConverter implements AttributeConverter<TipoUnidadeMedidaRocada, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoUnidadeMedidaRocada attribute) {
        // The explicit null check keeps a missing attribute as SQL null instead of calling
        // getValue on null.
        if (Objects.isNull(attribute))
            return null;
        else
            return attribute.getValue();
    }

    @Override
    public TipoUnidadeMedidaRocada convertToEntityAttribute(Long dbData) {
        return TipoUnidadeMedidaRocada.fromValue(dbData);
    }
}
