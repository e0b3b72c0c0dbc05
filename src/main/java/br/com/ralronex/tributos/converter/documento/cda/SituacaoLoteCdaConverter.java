/*
 * Maps SituacaoLoteCda to the Integer from getValue in one column and back through fromValue, and
 * JPA applies it to every attribute of that type.
 */
package br.com.ralronex.tributos.converter.documento.cda;

import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoLoteCdaConverter implements AttributeConverter<SituacaoLoteCda, Integer> {
	@Override
	public Integer convertToDatabaseColumn(SituacaoLoteCda attribute) {
		if (Objects.isNull(attribute)) {
			return null;
		}
		return attribute.getValue();
	}

	@Override
	public SituacaoLoteCda convertToEntityAttribute(Integer dbData) {
		// Unlike the write path, this passes a null column to fromValue unchecked.
		return SituacaoLoteCda.fromValue(dbData);
	}
}
