/*
 * Stores TipoImovelCartorio as its string value and reads it back with fromValue, automatically
 * for every attribute of that type.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.TipoImovelCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoImovelCartorioConverter implements AttributeConverter<TipoImovelCartorio, String> {
	
	@Override
	public String convertToDatabaseColumn(TipoImovelCartorio attribute) {
		// A null attribute is written as a null column.
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public TipoImovelCartorio convertToEntityAttribute(String dbData) {
		return dbData == null ? null : TipoImovelCartorio.fromValue(dbData);
	}

}
