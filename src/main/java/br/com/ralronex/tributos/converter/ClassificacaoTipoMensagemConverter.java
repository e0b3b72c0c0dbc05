/*
 * Round-trips ClassificacaoTipoMensagem through a String column, and autoApply lets JPA use it for
 * every attribute of that type. A null attribute becomes NULL in the column.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ClassificacaoTipoMensagemConverter implements AttributeConverter<ClassificacaoTipoMensagem, String> {

    @Override
    public String convertToDatabaseColumn(ClassificacaoTipoMensagem attribute) {
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public ClassificacaoTipoMensagem convertToEntityAttribute(String dbData) {
        // Reading relies entirely on fromValue to match the stored code.
        return ClassificacaoTipoMensagem.fromValue(dbData);
    }
}
