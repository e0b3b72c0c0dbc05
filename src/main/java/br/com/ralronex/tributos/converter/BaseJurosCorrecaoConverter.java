/*
 * Persists BaseJurosCorrecao as the String from getValue and restores it through fromValue,
 * registered with autoApply so JPA uses it wherever an entity holds this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.BaseJurosCorrecao;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class BaseJurosCorrecaoConverter implements AttributeConverter<BaseJurosCorrecao, String> {

    @Override
    public String convertToDatabaseColumn(BaseJurosCorrecao attribute) {
        // A null attribute becomes NULL in the column, with no getValue call.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public BaseJurosCorrecao convertToEntityAttribute(String dbData) {
        return BaseJurosCorrecao.fromValue(dbData);
    }
}
