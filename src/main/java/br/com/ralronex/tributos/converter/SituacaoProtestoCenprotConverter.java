/*
 * Stores SituacaoProtestoCenprotMS as its String value and restores it with fromValue; autoApply
 * means entity fields of that type use it without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.cenprot.SituacaoProtestoCenprotMS;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoProtestoCenprotConverter implements AttributeConverter<SituacaoProtestoCenprotMS, String> {

    @Override
    public String convertToDatabaseColumn(SituacaoProtestoCenprotMS attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public SituacaoProtestoCenprotMS convertToEntityAttribute(String dbData) {
        // Null handling for column values is left to SituacaoProtestoCenprotMS.fromValue.
        return SituacaoProtestoCenprotMS.fromValue(dbData);
    }

}
