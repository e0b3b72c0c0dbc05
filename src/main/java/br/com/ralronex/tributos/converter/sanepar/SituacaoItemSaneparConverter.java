/*
 * Stores SituacaoItemSanepar as the String from getCodigo and reads it back with fromValue, so the
 * two must agree on the same codes; autoApply covers every attribute of that type.
 */
package br.com.ralronex.tributos.converter.sanepar;

import br.com.ralronex.tributos.enums.sanepar.SituacaoItemSanepar;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoItemSaneparConverter implements AttributeConverter<SituacaoItemSanepar, String> {

	@Override
	public String convertToDatabaseColumn(SituacaoItemSanepar attribute) {
		return Optional.ofNullable(attribute).map(SituacaoItemSanepar::getCodigo).orElse(null);
	}

	@Override
	public SituacaoItemSanepar convertToEntityAttribute(String dbData) {
		return SituacaoItemSanepar.fromValue(dbData);
	}

}
