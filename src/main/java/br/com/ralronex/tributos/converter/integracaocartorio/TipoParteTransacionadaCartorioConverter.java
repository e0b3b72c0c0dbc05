/*
 * Persists TipoParteTransacionadaCartorio as its string value and restores it through fromValue,
 * and autoApply makes JPA use it for every attribute of that type.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.TipoParteTransacionadaCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoParteTransacionadaCartorioConverter implements AttributeConverter<TipoParteTransacionadaCartorio, String> {

	@Override
	public String convertToDatabaseColumn(TipoParteTransacionadaCartorio attribute) {
		// Both directions return null for null input before calling any method on the type.
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public TipoParteTransacionadaCartorio convertToEntityAttribute(String dbData) {
		return dbData == null ? null : TipoParteTransacionadaCartorio.fromValue(dbData);
	}

}
