/*
 * Stores OrigemExercicioDebito as its numeric code in a Long column and restores it through
 * fromValue, for every attribute of that type.
 */
package br.com.ralronex.tributos.converter.autoinfracao;

import br.com.ralronex.tributos.enums.autoinfracao.OrigemExercicioDebito;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class OrigemExercicioDebitoConverter implements AttributeConverter<OrigemExercicioDebito, Long> {

	@Override
	public Long convertToDatabaseColumn(OrigemExercicioDebito attribute) {
		// A null attribute and a null code both become a null column value.
		return Optional.ofNullable(attribute).map(OrigemExercicioDebito::getCodigo).orElse(null);
	}

	@Override
	public OrigemExercicioDebito convertToEntityAttribute(Long dbData) {
		return OrigemExercicioDebito.fromValue(dbData);
	}

}
