/*
 * Converts TipoConta to the String from getValue and back via fromValue; autoApply applies it to
 * each TipoConta attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoConta;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoContaConverter implements AttributeConverter<TipoConta, String> {
    @Override
    public String convertToDatabaseColumn(TipoConta attribute) {
        // Null maps to NULL without calling getValue.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public TipoConta convertToEntityAttribute(String dbData) {
        // Null column values are passed to fromValue as they are.
        return TipoConta.fromValue(dbData);
    }
}
