/*
 * Converts TipoBaixaSanepar to its getCodigo String for the column and back via fromValue,
 * auto-applied to every entity attribute of that type.
 */
package br.com.ralronex.tributos.converter.sanepar;

import br.com.ralronex.tributos.enums.sanepar.TipoBaixaSanepar;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoBaixaSaneparConverter implements AttributeConverter<TipoBaixaSanepar, String> {

	@Override
	public String convertToDatabaseColumn(TipoBaixaSanepar attribute) {
		// A null attribute yields a null column.
		return Optional.ofNullable(attribute).map(TipoBaixaSanepar::getCodigo).orElse(null);
	}

	@Override
	public TipoBaixaSanepar convertToEntityAttribute(String dbData) {
		return TipoBaixaSanepar.fromValue(dbData);
	}

}
