/*
 * Stores SituacaoComunicado as a String code and restores it via fromValue, automatically for
 * every such entity attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.dto.SituacaoComunicado;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoComunicadoConverter implements AttributeConverter<SituacaoComunicado, String> {
    @Override
    public String convertToDatabaseColumn(SituacaoComunicado attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public SituacaoComunicado convertToEntityAttribute(String dbData) {
        // Whatever fromValue returns for an unknown or null code reaches the entity unchanged.
        return SituacaoComunicado.fromValue(dbData);
    }
}
