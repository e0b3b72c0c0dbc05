/*
 * Converts ContenciosoSituacaoContenciosoEnum to and from a String column for every entity
 * attribute of that type, because autoApply is set. getValue supplies the stored code and
 * fromValue maps it back.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.ContenciosoSituacaoContenciosoEnum;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ContenciosoSituacaoContenciosoEnumConverter implements AttributeConverter<ContenciosoSituacaoContenciosoEnum, String> {

    @Override
    public String convertToDatabaseColumn(ContenciosoSituacaoContenciosoEnum attribute) {
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public ContenciosoSituacaoContenciosoEnum convertToEntityAttribute(String dbData) {
        // Both NULL and unmatched codes are passed on to fromValue as they are.
        return ContenciosoSituacaoContenciosoEnum.fromValue(dbData);
    }

}
