/*
 * Maps SituacaoCnae to a String column via getValue and fromValue, with null written as NULL.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.SituacaoCnae;

import java.util.Objects;

import javax.persistence.AttributeConverter;

public class SituacaoCnaeConverter implements AttributeConverter<SituacaoCnae, String> {

    @Override
    public String convertToDatabaseColumn(SituacaoCnae attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public SituacaoCnae convertToEntityAttribute(String dbData) {
        return SituacaoCnae.fromValue(dbData);
    }
}
