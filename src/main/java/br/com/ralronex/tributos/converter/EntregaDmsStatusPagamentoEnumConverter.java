/*
 * Persists EntregaDmsStatusPagamentoEnum as the String returned by getValue and rebuilds it with
 * fromValue; autoApply makes JPA use it for every attribute of this enum type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.EntregaDmsStatusPagamentoEnum;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class EntregaDmsStatusPagamentoEnumConverter  implements AttributeConverter<EntregaDmsStatusPagamentoEnum, String> {

    @Override
    public String convertToDatabaseColumn(EntregaDmsStatusPagamentoEnum attribute) {
        // A null status is written as NULL instead of being dereferenced.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public EntregaDmsStatusPagamentoEnum convertToEntityAttribute(String dbData) {
        return EntregaDmsStatusPagamentoEnum.fromValue(dbData);
    }
}
