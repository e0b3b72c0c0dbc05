/*
 * Writes SituacaoDevolucaoCredito as the String from getValue and reads it back through fromValue;
 * with autoApply JPA uses it for every attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoDevolucaoCreditoConverter implements AttributeConverter<SituacaoDevolucaoCredito, String> {
    @Override
    public String convertToDatabaseColumn(SituacaoDevolucaoCredito situacaoDevolucaoCredito) {
        if (Objects.isNull(situacaoDevolucaoCredito)) {
            return null;
        }

        return situacaoDevolucaoCredito.getValue();
    }

    @Override
    public SituacaoDevolucaoCredito convertToEntityAttribute(String dbData) {
        // The raw column value, possibly null, is passed straight to fromValue.
        return SituacaoDevolucaoCredito.fromValue(dbData);
    }
}
