package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoVinculo;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Auto-applied to TipoVinculo fields: stores the numeric code; a null or unknown code reads as
 * SEM_VINCULO, whose code is null.
 */
@Converter(autoApply = true)
public class TipoVinculoConverter implements AttributeConverter<TipoVinculo, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoVinculo tipoVinculo) {
        if (Objects.isNull(tipoVinculo)) {
            return null;
        }
        return tipoVinculo.getValue();
    }

    @Override
    public TipoVinculo convertToEntityAttribute(Long value) {
        return TipoVinculo.fromValue(value);
    }
}
