/*
 * Stores TipoServicoCartorio as its string value and rebuilds it with fromValue, and autoApply
 * applies it to each attribute of that type.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.TipoServicoCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoServicoCartorioConverter implements AttributeConverter<TipoServicoCartorio, String> {

	@Override
	public String convertToDatabaseColumn(TipoServicoCartorio attribute) {
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public TipoServicoCartorio convertToEntityAttribute(String dbData) {
		// The null check ensures fromValue only sees a stored value.
		return dbData == null ? null : TipoServicoCartorio.fromValue(dbData);
	}

}
