package br.com.ralronex.core.converter;

import br.com.ralronex.core.enumerable.common.TipoPessoa;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores {@link TipoPessoa} as its code 'F'/'J'. Auto-applied, so every TipoPessoa attribute uses
 * the code column, not JPA's ordinal.
 */
@Converter(autoApply = true)
public class TipoPessoaEnumConverter implements AttributeConverter<TipoPessoa, String> {

    @Override
    public String convertToDatabaseColumn(TipoPessoa attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoPessoa convertToEntityAttribute(String dbData) {
        return TipoPessoa.fromString(dbData);
    }
}
