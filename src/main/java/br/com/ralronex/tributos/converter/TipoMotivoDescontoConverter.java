package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoMotivoDesconto;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoMotivoDesconto as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoMotivoDescontoConverter implements AttributeConverter<TipoMotivoDesconto, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoMotivoDesconto attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoMotivoDesconto convertToEntityAttribute(Long dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoMotivoDesconto.fromValue(dbData);
    }
}
