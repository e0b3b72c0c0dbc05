package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoPagamentoLote as its code (getValue); null maps to NULL both ways and fromValue rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoPagamentoLoteConverter implements AttributeConverter<TipoPagamentoLote, String> {

    @Override
    public String convertToDatabaseColumn(TipoPagamentoLote attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getValue();
    }

    @Override
    public TipoPagamentoLote convertToEntityAttribute(String dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoPagamentoLote.fromValue(dbData);
    }
}
