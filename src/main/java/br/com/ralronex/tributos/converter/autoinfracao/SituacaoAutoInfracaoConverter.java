/*
 * Maps SituacaoAutoInfracao to the Long returned by getValue and back, and JPA applies it to all
 * attributes of that type.
 */
package br.com.ralronex.tributos.converter.autoinfracao;

import br.com.ralronex.tributos.enums.autoinfracao.SituacaoAutoInfracao;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoAutoInfracaoConverter implements AttributeConverter<SituacaoAutoInfracao, Long> {

	@Override
	public Long convertToDatabaseColumn(SituacaoAutoInfracao attribute) {
		return Optional.ofNullable(attribute).map(SituacaoAutoInfracao::getValue).orElse(null);
	}

	@Override
	public SituacaoAutoInfracao convertToEntityAttribute(Long dbData) {
		// There is no null check here, so a null column is passed straight to fromValue.
		return SituacaoAutoInfracao.fromValue(dbData);
	}
}
