/*
 * Converts SituacaoComunicadoCadastro to the Long from getValue and back with fromValue; autoApply
 * binds it to every attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoComunicadoCadastroConverter implements AttributeConverter<SituacaoComunicadoCadastro, Long> {
    @Override
    public Long convertToDatabaseColumn(SituacaoComunicadoCadastro attribute) {
        // Null short-circuits to NULL so getValue is never called on a null attribute.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return  attribute.getValue();
    }

    @Override
    public SituacaoComunicadoCadastro convertToEntityAttribute(Long dbData) {
        return SituacaoComunicadoCadastro.fromValue(dbData);
    }
}
