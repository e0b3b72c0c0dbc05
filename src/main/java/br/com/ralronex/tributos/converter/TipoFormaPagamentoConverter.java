/*
 * Persists TipoFormaPagamento as its String value and restores it via fromValue, applied
 * automatically to every attribute of that type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoFormaPagamento;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoFormaPagamentoConverter implements AttributeConverter<TipoFormaPagamento, String> {

    @Override
    public String convertToDatabaseColumn(TipoFormaPagamento attribute) {
        // Null becomes NULL without a call to getValue.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public TipoFormaPagamento convertToEntityAttribute(String dbData) {
        // Null column values are passed to fromValue as they are.
        return TipoFormaPagamento.fromValue(dbData);
    }

}
