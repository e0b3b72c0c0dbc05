/*
 * Auto-applied JPA converter that stores FonteValorPagamentoNegociado as its String value; reading
 * delegates the lookup to fromValue.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.FonteValorPagamentoNegociado;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class FonteValorPagamentoNegociadoEnumConverter implements AttributeConverter<FonteValorPagamentoNegociado, String> {

    @Override
    public String convertToDatabaseColumn(FonteValorPagamentoNegociado attribute) {
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public FonteValorPagamentoNegociado convertToEntityAttribute(String dbData) {
        // The database value, possibly NULL, is not checked here, so fromValue alone decides what
        // a missing or unknown code becomes.
        return FonteValorPagamentoNegociado.fromValue(dbData);
    }
}
