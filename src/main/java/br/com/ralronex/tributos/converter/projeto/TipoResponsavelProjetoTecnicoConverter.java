/*
 * Translates TipoResponsavelProjetoTecnico to and from a String column with getValue and
 * fromValue; the autoApply flag lets JPA pick it up for every attribute of that enum type without
 * per-field annotations.
 */
package br.com.ralronex.tributos.converter.projeto;

import br.com.ralronex.tributos.domain.projeto.TipoResponsavelProjetoTecnico;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoResponsavelProjetoTecnicoConverter implements AttributeConverter<TipoResponsavelProjetoTecnico, String> {

	@Override
	public String convertToDatabaseColumn(TipoResponsavelProjetoTecnico attribute) {
		return Optional.ofNullable(attribute).map(TipoResponsavelProjetoTecnico::getValue).orElse(null);
	}

	@Override
	public TipoResponsavelProjetoTecnico convertToEntityAttribute(String dbData) {
		// Null column values are not filtered here; fromValue receives them.
		return TipoResponsavelProjetoTecnico.fromValue(dbData);
	}
	
}
