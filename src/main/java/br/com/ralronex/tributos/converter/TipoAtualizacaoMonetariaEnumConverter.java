/*
 * Maps TipoAtualizacaoMonetaria to the Long from getValue and back via fromValue; autoApply means
 * entity attributes of this type use it without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.parcelamento.TipoAtualizacaoMonetaria;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoAtualizacaoMonetariaEnumConverter implements AttributeConverter<TipoAtualizacaoMonetaria, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoAtualizacaoMonetaria attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public TipoAtualizacaoMonetaria convertToEntityAttribute(Long dbData) {
        // Lookup of the stored Long, including any null column, is delegated to fromValue.
        return TipoAtualizacaoMonetaria.fromValue((dbData));
    }

}
