/*
 * Maps TipoDevolucaoCredito to a String column using getValue and fromValue, with null written as
 * NULL.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoDevolucaoCredito;

import java.util.Objects;

import javax.persistence.AttributeConverter;

public class TipoDevolucaoCreditoConverter implements AttributeConverter<TipoDevolucaoCredito, String> {

    @Override
    public String convertToDatabaseColumn(TipoDevolucaoCredito tipoDevolucaoCredito) {
        if (Objects.isNull(tipoDevolucaoCredito)) {
            return null;
        }

        return tipoDevolucaoCredito.getValue();
    }

    @Override
    public TipoDevolucaoCredito convertToEntityAttribute(String value) {
        return TipoDevolucaoCredito.fromValue(value);
    }
}
