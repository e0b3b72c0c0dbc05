/*
 * Persists ServicoBaseCalculo as its String code and resolves stored codes with fromValue, for
 * every entity attribute of that type because autoApply is set.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.ServicoBaseCalculo;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ServicoBaseCalculoConverter implements AttributeConverter<ServicoBaseCalculo, String> {

    @Override
    public String convertToDatabaseColumn(ServicoBaseCalculo attribute) {
        // Only non-null attributes reach getValue; null is stored as NULL.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public ServicoBaseCalculo convertToEntityAttribute(String dbData) {
        return ServicoBaseCalculo.fromValue(dbData);
    }
}
