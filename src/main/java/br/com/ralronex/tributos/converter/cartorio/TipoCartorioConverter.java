/*
 * Stores TipoCartorio as its string value and rebuilds it on load, for every attribute of that
 * type.
 */
package br.com.ralronex.tributos.converter.cartorio;

import br.com.ralronex.tributos.enums.cartorio.TipoCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoCartorioConverter implements AttributeConverter<TipoCartorio, String> {

	@Override
	public String convertToDatabaseColumn(TipoCartorio attribute) {
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public TipoCartorio convertToEntityAttribute(String dbData) {
		// Null is returned before fromValue is called, so a null column reads as null.
		return dbData == null ? null : TipoCartorio.fromValue(dbData);
	}

}
