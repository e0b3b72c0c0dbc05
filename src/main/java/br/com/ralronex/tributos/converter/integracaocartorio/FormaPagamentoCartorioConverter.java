/*
 * Converts FormaPagamentoCartorio to and from its string value, and JPA applies it to each
 * attribute of that type without needing @Convert.
 */
package br.com.ralronex.tributos.converter.integracaocartorio;

import br.com.ralronex.tributos.enums.integracaocartorio.FormaPagamentoCartorio;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class FormaPagamentoCartorioConverter implements AttributeConverter<FormaPagamentoCartorio, String> {
	
	@Override
	public String convertToDatabaseColumn(FormaPagamentoCartorio attribute) {
		// A null attribute is stored as null rather than dereferenced.
		return attribute == null ? null : attribute.getValue();
	}

	@Override
	public FormaPagamentoCartorio convertToEntityAttribute(String dbData) {
		return dbData == null ? null : FormaPagamentoCartorio.fromValue(dbData);
	}

}
