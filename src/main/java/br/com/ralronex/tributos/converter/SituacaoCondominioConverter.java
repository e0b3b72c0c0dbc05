/*
 * Maps SituacaoCondominio to and from a String column using getValue and fromValue; autoApply
 * removes the need for @Convert on its attributes.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.SituacaoCondominio;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoCondominioConverter implements AttributeConverter<SituacaoCondominio, String> {

    @Override
    public String convertToDatabaseColumn(SituacaoCondominio situacaoCondominio) {
        // An absent status becomes NULL instead of a call on null.
        if (Objects.isNull(situacaoCondominio)) {
            return null;
        }

        return situacaoCondominio.getValue();
    }

    @Override
    public SituacaoCondominio convertToEntityAttribute(String value) {
        return SituacaoCondominio.fromValue(value);
    }
}
