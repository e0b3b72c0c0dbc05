/*
 * Persists TipoEventoSuperSimples as the String code from getCodigo and rebuilds it through
 * fromValue on load; JPA applies it automatically to each attribute of that enum type.
 */
package br.com.ralronex.tributos.converter.supersimples.evento;

import br.com.ralronex.tributos.enums.supersimples.evento.TipoEventoSuperSimples;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoEventoSuperSimplesConverter implements AttributeConverter<TipoEventoSuperSimples, String> {

	@Override
	public String convertToDatabaseColumn(TipoEventoSuperSimples attribute) {
		return Optional.ofNullable(attribute).map(TipoEventoSuperSimples::getCodigo).orElse(null);
	}

	@Override
	public TipoEventoSuperSimples convertToEntityAttribute(String dbData) {
		// Null column values reach fromValue unchanged.
		return TipoEventoSuperSimples.fromValue(dbData);
	}

}
