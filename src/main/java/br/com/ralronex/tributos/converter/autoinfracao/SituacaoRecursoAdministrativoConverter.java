/*
 * Persists SituacaoRecursoAdministrativo as the Long from getValue and reads it back through
 * fromValue, and autoApply makes JPA use it for every attribute of this type.
 */
package br.com.ralronex.tributos.converter.autoinfracao;

import br.com.ralronex.tributos.enums.autoinfracao.SituacaoRecursoAdministrativo;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoRecursoAdministrativoConverter
		implements AttributeConverter<SituacaoRecursoAdministrativo, Long> {

	@Override
	public Long convertToDatabaseColumn(SituacaoRecursoAdministrativo attribute) {
		// Returns null when the attribute or its value is null.
		return Optional.ofNullable(attribute).map(SituacaoRecursoAdministrativo::getValue).orElse(null);
	}

	@Override
	public SituacaoRecursoAdministrativo convertToEntityAttribute(Long dbData) {
		return SituacaoRecursoAdministrativo.fromValue(dbData);
	}
}
