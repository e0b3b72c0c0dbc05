/*
 * Stores ServicoLocalPrestacao as the String returned by getValue and rebuilds it through
 * fromValue; autoApply registers it for all attributes of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.ServicoLocalPrestacao;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ServicoLocalPrestacaoConverter implements AttributeConverter<ServicoLocalPrestacao, String> {

    @Override
    public String convertToDatabaseColumn(ServicoLocalPrestacao attribute) {
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public ServicoLocalPrestacao convertToEntityAttribute(String dbData) {
        // The column value is passed to fromValue unchanged, NULL included.
        return ServicoLocalPrestacao.fromValue(dbData);
    }
}
