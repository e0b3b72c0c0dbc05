/*
 * Maps TipoDivida to the String from getValue and back via fromValue; autoApply makes it the
 * converter for every TipoDivida attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoDivida;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoGuiaRecolhimentoConverter implements AttributeConverter<TipoDivida, String> {

    @Override
    public String convertToDatabaseColumn(TipoDivida attribute) {
        // Null maps to NULL without calling getValue.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public TipoDivida convertToEntityAttribute(String dbData) {
        return TipoDivida.fromValue(dbData);
    }

}
