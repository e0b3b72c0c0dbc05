/*
 * Converts TipoMemoriaCadastro to and from an Integer column via getValue and fromValue; autoApply
 * makes JPA use it for every entity attribute of that enum type.
 */
package br.com.ralronex.tributos.converter.memoria;

import br.com.ralronex.tributos.enums.memoria.TipoMemoriaCadastro;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoMemoriaCadastroConverter implements AttributeConverter<TipoMemoriaCadastro, Integer> {

    @Override
    public Integer convertToDatabaseColumn(TipoMemoriaCadastro tipoMemoriaCadastro) {
        // Null maps to SQL null, so getValue is never called on null.
        return Objects.isNull(tipoMemoriaCadastro) ? null : tipoMemoriaCadastro.getValue();
    }

    @Override
    public TipoMemoriaCadastro convertToEntityAttribute(Integer integer) {
        return TipoMemoriaCadastro.fromValue(integer);
    }
}
