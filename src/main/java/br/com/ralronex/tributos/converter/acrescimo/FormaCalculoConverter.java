/*
 * Stores a FormaCalculo as its code in a text column and rebuilds it from that code, and JPA
 * applies it to every attribute of that type.
 */
package br.com.ralronex.tributos.converter.acrescimo;

import br.com.ralronex.tributos.domain.acrescimo.FormaCalculo;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class FormaCalculoConverter implements AttributeConverter<FormaCalculo, String> {

	@Override
	public String convertToDatabaseColumn(FormaCalculo attribute) {
		// A null attribute, or a null code, is written as null.
		return Optional.ofNullable(attribute).map(FormaCalculo::getCodigo).orElse(null);
	}

	@Override
	public FormaCalculo convertToEntityAttribute(String dbData) {
		return FormaCalculo.fromValue(dbData);
	}
}
