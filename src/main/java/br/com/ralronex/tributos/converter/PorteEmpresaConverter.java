/*
 * Auto-applied JPA converter that writes PorteEmpresa as the String from getValue and reads it
 * with fromValue.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.PorteEmpresa;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class PorteEmpresaConverter implements AttributeConverter<PorteEmpresa, String> {

    @Override
    public String convertToDatabaseColumn(PorteEmpresa attribute) {
        // A null size is kept as NULL in the column.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public PorteEmpresa convertToEntityAttribute(String dbData) {
        return PorteEmpresa.fromValue(dbData);
    }
}
