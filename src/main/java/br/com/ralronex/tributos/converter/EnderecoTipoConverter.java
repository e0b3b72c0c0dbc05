/*
 * Maps EnderecoTipo attributes to a Long column and back. JPA calls convertToDatabaseColumn on
 * writes and convertToEntityAttribute on reads, and null passes through unchanged both ways.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.enumerable.common.EnderecoTipo;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Auto-applied to EnderecoTipo fields: stores the numeric code of the address kind.
 */
@Converter(autoApply = true)
public class EnderecoTipoConverter implements AttributeConverter<EnderecoTipo, Long> {

    @Override
    public Long convertToDatabaseColumn(EnderecoTipo enderecoTipo) {
        if (Objects.isNull(enderecoTipo)) {
            return null;
        }
        return enderecoTipo.getValue();
    }

    @Override
    public EnderecoTipo convertToEntityAttribute(Long value) {
        // A stored NULL skips fromValue and reads back as null.
        return Objects.isNull(value) ? null : EnderecoTipo.fromValue(value);
    }
}
