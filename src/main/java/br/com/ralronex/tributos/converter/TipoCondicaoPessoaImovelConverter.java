/*
 * Persists TipoCondicaoPessoaImovel as a Long via getValue and restores it via fromValue;
 * autoApply means no @Convert is needed on its attributes.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoCondicaoPessoaImovel;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoCondicaoPessoaImovelConverter implements AttributeConverter<TipoCondicaoPessoaImovel, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoCondicaoPessoaImovel attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public TipoCondicaoPessoaImovel convertToEntityAttribute(Long dbData) {
        // Mapping an unmatched or null Long is left to fromValue.
        return TipoCondicaoPessoaImovel.fromValue(dbData);
    }

}
