/*
 * Handles the SituacaoItemArquivoPgfn enum, writing its getCodigo String to the column and
 * restoring it via fromValue; autoApply registers it for every entity attribute of that enum type.
 */
package br.com.ralronex.tributos.converter.supersimples.pgfn;

import br.com.ralronex.tributos.enums.supersimples.pgfn.SituacaoItemArquivoPgfn;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoItemPgfnConverter implements AttributeConverter<SituacaoItemArquivoPgfn, String> {

	@Override
	public String convertToDatabaseColumn(SituacaoItemArquivoPgfn attribute) {
		// A null attribute becomes a null column.
		return Optional.ofNullable(attribute).map(SituacaoItemArquivoPgfn::getCodigo).orElse(null);
	}

	@Override
	public SituacaoItemArquivoPgfn convertToEntityAttribute(String dbData) {
		return SituacaoItemArquivoPgfn.fromValue(dbData);
	}

}
