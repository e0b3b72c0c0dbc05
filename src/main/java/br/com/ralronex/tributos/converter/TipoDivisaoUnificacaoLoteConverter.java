/*
 * Converts TipoDivisaoUnificacaoLote to its String value for the column and back via fromValue;
 * autoApply binds it to every attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoDivisaoUnificacaoLote;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoDivisaoUnificacaoLoteConverter implements AttributeConverter<TipoDivisaoUnificacaoLote, String> {
    @Override
    public String convertToDatabaseColumn(TipoDivisaoUnificacaoLote attribute) {
        // Null is stored as NULL so getValue is never called on null.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public TipoDivisaoUnificacaoLote convertToEntityAttribute(String dbData) {
        return TipoDivisaoUnificacaoLote.fromValue(dbData);
    }
}
