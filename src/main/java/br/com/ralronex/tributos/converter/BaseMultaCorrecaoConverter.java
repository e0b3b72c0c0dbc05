/*
 * Automatically applied JPA converter between BaseMultaCorrecao and its String code: getValue on
 * write, fromValue on read.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.BaseMultaCorrecao;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class BaseMultaCorrecaoConverter implements AttributeConverter<BaseMultaCorrecao, String> {

    @Override
    public String convertToDatabaseColumn(BaseMultaCorrecao attribute) {
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public BaseMultaCorrecao convertToEntityAttribute(String dbData) {
        // The column value, NULL included, is handed to fromValue unchanged, so that method
        // decides the result for unknown or missing codes.
        return BaseMultaCorrecao.fromValue(dbData);
    }

}
