/*
 * Converts TipoOperacaoImobiliariaCartorio to the string from getValue and back through fromValue,
 * and JPA applies it automatically to every attribute of that type.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.TipoOperacaoImobiliariaCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoOperacaoImobiliariaCartorioConverter implements AttributeConverter<TipoOperacaoImobiliariaCartorio, String> {

	@Override
	public String convertToDatabaseColumn(TipoOperacaoImobiliariaCartorio attribute) {
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public TipoOperacaoImobiliariaCartorio convertToEntityAttribute(String dbData) {
		// The null check keeps a null column from reaching fromValue, so the result is simply
		// null.
		return dbData == null ? null : TipoOperacaoImobiliariaCartorio.fromValue(dbData);
	}

}
