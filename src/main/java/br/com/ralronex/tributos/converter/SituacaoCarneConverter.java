/*
 * Maps SituacaoCarne to an Integer column through getValue and fromValue; autoApply means entities
 * need no @Convert for this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.SituacaoCarne;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoCarneConverter implements AttributeConverter<SituacaoCarne, Integer> {

    @Override
    public Integer convertToDatabaseColumn(SituacaoCarne situacaoCarne) {
        // A null status is written as NULL, so getValue is never called on null.
        if (Objects.isNull(situacaoCarne)) {
            return null;
        }

        return situacaoCarne.getValue();
    }

    @Override
    public SituacaoCarne convertToEntityAttribute(Integer integer) {
        return SituacaoCarne.fromValue(integer);
    }

}
