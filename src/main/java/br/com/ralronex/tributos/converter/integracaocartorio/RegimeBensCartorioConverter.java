/*
 * Stores RegimeBensCartorio as its string value and restores it with fromValue, and autoApply
 * covers every attribute of that type.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.RegimeBensCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class RegimeBensCartorioConverter implements AttributeConverter<RegimeBensCartorio, String> {
	
	@Override
	public String convertToDatabaseColumn(RegimeBensCartorio attribute) {
		// Null maps to null in both directions, checked before any method is called.
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public RegimeBensCartorio convertToEntityAttribute(String dbData) {
		return dbData == null ? null : RegimeBensCartorio.fromValue(dbData);
	}

}
