/*
 * Converts TipoCadastro to a Long column via getValue and back via fromValue; autoApply binds it
 * to every TipoCadastro attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoCadastroConverter implements AttributeConverter<TipoCadastro, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoCadastro attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public TipoCadastro convertToEntityAttribute(Long dbData) {
        // A null column value goes to fromValue as is.
        return TipoCadastro.fromValue(dbData);
    }

}
