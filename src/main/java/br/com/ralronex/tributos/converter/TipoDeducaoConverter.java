/*
 * Maps TipoDeducaoEnum to a Long column through getValue and back through fromValue, auto-applied
 * to every attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoDeducaoEnum;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoDeducaoConverter implements AttributeConverter<TipoDeducaoEnum, Long> {
    @Override
    public Long convertToDatabaseColumn(TipoDeducaoEnum tipo) {
        return Objects.isNull(tipo) ? null : tipo.getValue();
    }

    @Override
    public TipoDeducaoEnum convertToEntityAttribute(Long atributo) {
        // A null column value is passed to fromValue unchanged.
        return TipoDeducaoEnum.fromValue(atributo);
    }
}
