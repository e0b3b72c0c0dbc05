/*
 * Persists a SfingeTipoCredito as the String from getValue and turns a column value back with
 * fromValue; autoApply covers every attribute of that type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.SfingeTipoCredito;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SfingeTipoCreditoEnumConverter implements AttributeConverter<SfingeTipoCredito, String> {

    @Override
    public String convertToDatabaseColumn(SfingeTipoCredito attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public SfingeTipoCredito convertToEntityAttribute(String dbData) {
        // Null handling on read is left to fromValue.
        return SfingeTipoCredito.fromValue(dbData);
    }
}
