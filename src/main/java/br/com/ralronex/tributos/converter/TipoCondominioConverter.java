/*
 * Stores TipoCondominio as its String value and restores it through fromValue, automatically for
 * every entity attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoCondominio;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoCondominioConverter implements AttributeConverter<TipoCondominio, String> {
    @Override
    public String convertToDatabaseColumn(TipoCondominio tipoCondominio) {
        // A null type is written as NULL instead of being dereferenced.
        if (Objects.isNull(tipoCondominio)) {
            return null;
        }

        return tipoCondominio.getValue();
    }

    @Override
    public TipoCondominio convertToEntityAttribute(String value) {
        return TipoCondominio.fromValue(value);
    }
}
