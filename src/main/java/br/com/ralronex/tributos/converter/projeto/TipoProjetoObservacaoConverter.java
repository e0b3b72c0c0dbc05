/*
 * Maps TipoProjetoObservacao to a String column using getValue for writes and fromValue for reads,
 * auto-applied to every entity attribute of that type.
 */
package br.com.ralronex.tributos.converter.projeto;

import br.com.ralronex.tributos.domain.projeto.TipoProjetoObservacao;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoProjetoObservacaoConverter implements AttributeConverter<TipoProjetoObservacao, String> {

	@Override
	public String convertToDatabaseColumn(TipoProjetoObservacao attribute) {
		// An absent attribute yields a null column instead of a NullPointerException from
		// getValue.
		return Optional.ofNullable(attribute).map(TipoProjetoObservacao::getValue).orElse(null);
	}

	@Override
	public TipoProjetoObservacao convertToEntityAttribute(String dbData) {
		return TipoProjetoObservacao.fromValue(dbData);
	}

}
