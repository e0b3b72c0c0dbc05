package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.dto.TipoOperacaoCredito;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoOperacaoCredito as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoOperacaoCreditoConverter implements AttributeConverter<TipoOperacaoCredito, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoOperacaoCredito attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoOperacaoCredito convertToEntityAttribute(Long dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoOperacaoCredito.fromValue(dbData);
    }
}
