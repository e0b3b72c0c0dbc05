/*
 * Maps NaturezaTituloCartorio to its string value for storage and back on load, and JPA uses it
 * for every attribute of that type.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.NaturezaTituloCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class NaturezaTituloCartorioConverter implements AttributeConverter<NaturezaTituloCartorio, String> {

	@Override
	public String convertToDatabaseColumn(NaturezaTituloCartorio attribute) {
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public NaturezaTituloCartorio convertToEntityAttribute(String dbData) {
		// A null column yields null without calling fromValue.
		return dbData == null ? null : NaturezaTituloCartorio.fromValue(dbData);
	}

}
