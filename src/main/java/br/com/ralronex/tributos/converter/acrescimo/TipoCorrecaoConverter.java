/*
 * Converts TipoCorrecao to its text code for storage and back again on load, and autoApply covers
 * every TipoCorrecao attribute.
 */
package br.com.ralronex.tributos.converter.acrescimo;

import br.com.ralronex.tributos.domain.acrescimo.TipoCorrecao;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoCorrecaoConverter implements AttributeConverter<TipoCorrecao, String> {

	@Override
	public String convertToDatabaseColumn(TipoCorrecao attribute) {
		// Optional turns a null attribute, or a null code, into a null column.
		return Optional.ofNullable(attribute).map(TipoCorrecao::getCodigo).orElse(null);
	}

	@Override
	public TipoCorrecao convertToEntityAttribute(String dbData) {
		return TipoCorrecao.fromValue(dbData);
	}

}
