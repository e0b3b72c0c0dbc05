/*
 * Stores SituacaoAprovacaoTaxa as a String column: writes go through getValue, reads through
 * fromValue, and JPA applies it automatically to each attribute of that enum type.
 */
package br.com.ralronex.tributos.converter.projeto;

import br.com.ralronex.tributos.domain.projeto.SituacaoAprovacaoTaxa;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoAprovacaoTaxaConverter implements AttributeConverter<SituacaoAprovacaoTaxa, String> {

	@Override
	public String convertToDatabaseColumn(SituacaoAprovacaoTaxa attribute) {
		return Optional.ofNullable(attribute).map(SituacaoAprovacaoTaxa::getValue).orElse(null);
	}

	@Override
	public SituacaoAprovacaoTaxa convertToEntityAttribute(String dbData) {
		// A null from the database is handed to fromValue as is.
		return SituacaoAprovacaoTaxa.fromValue(dbData);
	}

}
