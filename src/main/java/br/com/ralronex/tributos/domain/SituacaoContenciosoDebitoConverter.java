/*
 * Converts SituacaoContenciosoDebito to and from its code column, and is applied automatically to
 * every entity attribute of that type.
 */
package br.com.ralronex.tributos.domain;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoContenciosoDebitoConverter implements AttributeConverter<SituacaoContenciosoDebito, String> {
    @Override
    public String convertToDatabaseColumn(SituacaoContenciosoDebito attribute) {
        // A null attribute becomes a null column, so getValue is never called on null.
        if(Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public SituacaoContenciosoDebito convertToEntityAttribute(String dbData) {
        // There is no null check on this side; what a null or unknown code yields is left to
        // fromValue.
        return SituacaoContenciosoDebito.fromValue(dbData);
    }
}
