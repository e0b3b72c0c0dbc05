/*
 * Maps TipoLivroCartorio to and from its string value, and JPA applies it wherever that type
 * appears as an attribute.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.TipoLivroCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoLivroCartorioConverter implements AttributeConverter<TipoLivroCartorio, String> {

	@Override
	public String convertToDatabaseColumn(TipoLivroCartorio attribute) {
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public TipoLivroCartorio convertToEntityAttribute(String dbData) {
		// Null input returns null without calling fromValue.
		return dbData == null ? null : TipoLivroCartorio.fromValue(dbData);
	}

}
