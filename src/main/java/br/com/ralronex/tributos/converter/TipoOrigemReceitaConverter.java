package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoOrigemReceita as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoOrigemReceitaConverter implements AttributeConverter<TipoOrigemReceita, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoOrigemReceita attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoOrigemReceita convertToEntityAttribute(Long dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoOrigemReceita.fromValue(dbData);
    }
}
