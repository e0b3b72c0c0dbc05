/*
 * Stores a ServicoTipo as its String value and rebuilds it on read; autoApply makes JPA use this
 * for every ServicoTipo attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.ServicoTipo;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ServicoTipoConverter implements AttributeConverter<ServicoTipo, String> {

    @Override
    public String convertToDatabaseColumn(ServicoTipo attribute) {
        // Null goes to SQL NULL without calling getValue.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public ServicoTipo convertToEntityAttribute(String dbData) {
        return ServicoTipo.fromValue(dbData);
    }

}
