/*
 * Persists MotivoNaoIdentificacaoNiCartorio as the string from getValue and reads it back through
 * fromValue, and JPA applies it automatically to all attributes of that type.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.MotivoNaoIdentificacaoNiCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class MotivoNaoIdentificacaoNiCartorioConverter implements AttributeConverter<MotivoNaoIdentificacaoNiCartorio, String> {
	
	@Override
	public String convertToDatabaseColumn(MotivoNaoIdentificacaoNiCartorio attribute) {
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public MotivoNaoIdentificacaoNiCartorio convertToEntityAttribute(String dbData) {
		// Null is checked first, so fromValue only receives a non-null column value.
		return dbData == null ? null : MotivoNaoIdentificacaoNiCartorio.fromValue(dbData);
	}

}
