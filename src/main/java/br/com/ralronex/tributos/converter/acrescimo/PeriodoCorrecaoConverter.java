/*
 * Persists PeriodoCorrecao attributes as their text code and reads them back, and JPA applies it
 * automatically to every attribute of that type.
 */
package br.com.ralronex.tributos.converter.acrescimo;

import br.com.ralronex.tributos.domain.acrescimo.PeriodoCorrecao;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class PeriodoCorrecaoConverter implements AttributeConverter<PeriodoCorrecao, String> {

	@Override
	public String convertToDatabaseColumn(PeriodoCorrecao attribute) {
		return Optional.ofNullable(attribute).map(PeriodoCorrecao::getCodigo).orElse(null);
	}

	@Override
	public PeriodoCorrecao convertToEntityAttribute(String dbData) {
		// A null column value goes to fromValue unchanged, so that method decides what a null
		// reads back as.
		return PeriodoCorrecao.fromValue(dbData);
	}

}
