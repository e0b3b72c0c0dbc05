/*
 * Stores DestinacaoCartorio as its string value and restores it through fromValue, and autoApply
 * applies it to every attribute of that type.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.DestinacaoCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class DestinacaoCartorioConverter implements AttributeConverter<DestinacaoCartorio, String> {
	
	@Override
	public String convertToDatabaseColumn(DestinacaoCartorio attribute) {
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public DestinacaoCartorio convertToEntityAttribute(String dbData) {
		// A null column short-circuits to null without calling fromValue.
		return dbData == null ? null : DestinacaoCartorio.fromValue(dbData);
	}

}
