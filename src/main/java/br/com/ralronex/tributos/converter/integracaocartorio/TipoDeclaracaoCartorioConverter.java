/*
 * Persists TipoDeclaracaoCartorio as the string from getValue and rebuilds it through fromValue,
 * for every attribute of that type.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.TipoDeclaracaoCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoDeclaracaoCartorioConverter implements AttributeConverter<TipoDeclaracaoCartorio, String> {
	
	@Override
	public String convertToDatabaseColumn(TipoDeclaracaoCartorio attribute) {
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public TipoDeclaracaoCartorio convertToEntityAttribute(String dbData) {
		// A null column value is returned as null before fromValue is reached.
		return dbData == null ? null : TipoDeclaracaoCartorio.fromValue(dbData);
	}

}
