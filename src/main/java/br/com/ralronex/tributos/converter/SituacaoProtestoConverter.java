/*
 * Converts SituacaoProtesto to the String from getValue and back via fromValue, auto-applied to
 * every attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.SituacaoProtesto;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoProtestoConverter implements AttributeConverter<SituacaoProtesto, String> {

    @Override
    public String convertToDatabaseColumn(SituacaoProtesto attribute) {
        // Null attributes map to NULL before getValue would be called.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public SituacaoProtesto convertToEntityAttribute(String dbData) {
        return SituacaoProtesto.fromValue(dbData);
    }

}
