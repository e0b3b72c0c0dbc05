/*
 * JPA attribute converter that stores the integration status as its string value through getValue
 * and rebuilds it from the column through fromValue.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.devolucaocredito.StatusIntegracaoDevolucaoCredito;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * autoApply makes JPA use this converter for every entity attribute of this status type without a
 * per-field annotation.
 */
@Converter(autoApply = true)
public class StatusIntegracaoDevolucaoCreditoConverter implements AttributeConverter<StatusIntegracaoDevolucaoCredito, String> {
	
	@Override
	public String convertToDatabaseColumn(StatusIntegracaoDevolucaoCredito attribute) {
		// A null status is stored as a null column instead of calling getValue on it.
		if(Objects.isNull(attribute))
			return null;
		
		return attribute.getValue();
	}

	@Override
	public StatusIntegracaoDevolucaoCredito convertToEntityAttribute(String dbData) {
		return StatusIntegracaoDevolucaoCredito.fromValue(dbData);
	}
}
