/*
 * Stores FormaCobrancaJurosParcelamento as a Long column value, from getValue on write and through
 * fromValue on read; autoApply binds it to every entity attribute of that type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.parcelamento.FormaCobrancaJurosParcelamento;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class FormaCobrancaJurosParcelamentoConverter implements AttributeConverter<FormaCobrancaJurosParcelamento, Long> {

    @Override
    public Long convertToDatabaseColumn(FormaCobrancaJurosParcelamento attribute) {
        // Null attributes go to the column as NULL, so getValue is only called on a real constant.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public FormaCobrancaJurosParcelamento convertToEntityAttribute(Long dbData) {
        return FormaCobrancaJurosParcelamento.fromValue(dbData);
    }
}
