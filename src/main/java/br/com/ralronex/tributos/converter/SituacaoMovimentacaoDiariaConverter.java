/*
 * Persists SituacaoMovimentacaoDiaria as a String via getValue and rebuilds it via fromValue;
 * autoApply makes this the default mapping for that type in all entities.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoMovimentacaoDiariaConverter implements AttributeConverter<SituacaoMovimentacaoDiaria, String> {
    @Override
    public String convertToDatabaseColumn(SituacaoMovimentacaoDiaria attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public SituacaoMovimentacaoDiaria convertToEntityAttribute(String dbData) {
        // Reads pass the column value, null included, directly to fromValue.
        return SituacaoMovimentacaoDiaria.fromValue(dbData);
    }
}
