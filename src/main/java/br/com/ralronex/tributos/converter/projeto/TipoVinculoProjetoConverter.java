/*
 * Converts TipoVinculoProjeto to a Long column and back through getValue and fromValue, registered
 * by autoApply for every entity attribute of that type.
 */
package br.com.ralronex.tributos.converter.projeto;

import br.com.ralronex.tributos.domain.projeto.TipoVinculoProjeto;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoVinculoProjetoConverter implements AttributeConverter<TipoVinculoProjeto, Long> {

	@Override
	public Long convertToDatabaseColumn(TipoVinculoProjeto attribute) {
		// A null attribute short-circuits to a null column.
		return Optional.ofNullable(attribute).map(TipoVinculoProjeto::getValue).orElse(null);
	}

	@Override
	public TipoVinculoProjeto convertToEntityAttribute(Long dbData) {
		return TipoVinculoProjeto.fromValue(dbData);
	}
	
}
