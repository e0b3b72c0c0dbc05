/*
 * JPA converter, applied automatically, that writes ClassificacaoTributo as its String value and
 * resolves stored strings back with fromValue.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.dto.ClassificacaoTributo;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ClassificacaoTributoConverter implements AttributeConverter<ClassificacaoTributo, String> {

    @Override
    public String convertToDatabaseColumn(ClassificacaoTributo attribute) {
        // A null attribute short-circuits to NULL, so getValue is never called on null.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public ClassificacaoTributo convertToEntityAttribute(String dbData) {
        return ClassificacaoTributo.fromValue(dbData);
    }
}
