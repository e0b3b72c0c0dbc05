/*
 * Stores ClassificacaoTipoTributo as an Integer column value taken from getValue, and reads it
 * back through fromValue; autoApply registers it for all attributes of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ClassificacaoTipoTributoConverter implements AttributeConverter<ClassificacaoTipoTributo, Integer> {

    @Override
    public Integer convertToDatabaseColumn(ClassificacaoTipoTributo attribute) {
        // Returning null here keeps a missing classification as a NULL column rather than failing
        // on getValue.
        if(Objects.isNull(attribute))
            return null;

        return attribute.getValue();
    }

    @Override
    public ClassificacaoTipoTributo convertToEntityAttribute(Integer dbData) {
        return ClassificacaoTipoTributo.fromValue(dbData);
    }
}
