/*
 * Persists OpcaoPagamento as a Long column, writing getValue and rebuilding the enum with
 * fromValue on read; autoApply covers every mapped attribute of that type.
 */
package br.com.ralronex.tributos.converter.projeto;

import br.com.ralronex.tributos.enums.OpcaoPagamento;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class OpcaoPagamentoConverter implements AttributeConverter<OpcaoPagamento, Long> {

	@Override
	public Long convertToDatabaseColumn(OpcaoPagamento attribute) {
		// The Optional chain turns a null attribute into a null column.
		return Optional.ofNullable(attribute).map(OpcaoPagamento::getValue).orElse(null);
	}

	@Override
	public OpcaoPagamento convertToEntityAttribute(Long dbData) {
		return OpcaoPagamento.fromValue(dbData);
	}
	
}
