/*
 * Auto-applied converter that stores ParcelamentoTipoDesconto as a Long from getValue and reads it
 * back with fromValue.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.parcelamento.ParcelamentoTipoDesconto;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ParcelamentoTipoDescontoConverter implements AttributeConverter<ParcelamentoTipoDesconto, Long> {

    @Override
    public Long convertToDatabaseColumn(ParcelamentoTipoDesconto attribute) {
        // A null attribute is written as the value of NAO_POSSUI_DESCONTO instead of NULL, so an
        // entity saved without a discount type gets that constant's code in the column.
        return Optional.ofNullable(attribute).map(ParcelamentoTipoDesconto::getValue).orElse(ParcelamentoTipoDesconto.NAO_POSSUI_DESCONTO.getValue());
    }

    @Override
    public ParcelamentoTipoDesconto convertToEntityAttribute(Long dbData) {
        return ParcelamentoTipoDesconto.fromValue(dbData);
    }
}
