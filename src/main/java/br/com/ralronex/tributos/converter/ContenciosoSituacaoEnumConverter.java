/*
 * Writes ContenciosoSituacaoEnum attributes as the String from getValue and reads them with
 * fromValue; with autoApply, JPA uses it for all such attributes.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.ContenciosoSituacaoEnum;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ContenciosoSituacaoEnumConverter implements AttributeConverter<ContenciosoSituacaoEnum, String> {

    @Override
    public String convertToDatabaseColumn(ContenciosoSituacaoEnum attribute) {
        // No getValue call on a null attribute; the column receives NULL.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public ContenciosoSituacaoEnum convertToEntityAttribute(String dbData) {
        return ContenciosoSituacaoEnum.fromValue(dbData);
    }

}
