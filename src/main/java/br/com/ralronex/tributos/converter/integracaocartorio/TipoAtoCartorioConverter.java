/*
 * Converts TipoAtoCartorio to its string value and back, and JPA applies it to each
 * TipoAtoCartorio attribute.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.TipoAtoCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoAtoCartorioConverter implements AttributeConverter<TipoAtoCartorio, String> {
	
	@Override
	public String convertToDatabaseColumn(TipoAtoCartorio attribute) {
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public TipoAtoCartorio convertToEntityAttribute(String dbData) {
		// Skips fromValue for a null column and returns null.
		return dbData == null ? null : TipoAtoCartorio.fromValue(dbData);
	}

}
