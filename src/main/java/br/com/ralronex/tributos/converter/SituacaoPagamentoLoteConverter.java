/*
 * Maps SituacaoPagamentoLote to a String column and back using getValue and fromValue, applied
 * automatically to every attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoPagamentoLoteConverter implements AttributeConverter<SituacaoPagamentoLote, String> {
    @Override
    public String convertToDatabaseColumn(SituacaoPagamentoLote attribute) {
        // A null attribute is stored as NULL, so getValue is never called on it.
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public SituacaoPagamentoLote convertToEntityAttribute(String dbData) {
        return SituacaoPagamentoLote.fromValue(dbData);
    }
}
