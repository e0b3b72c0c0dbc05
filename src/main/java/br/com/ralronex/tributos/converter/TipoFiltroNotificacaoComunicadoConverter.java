/*
 * Maps TipoFiltroNotificacaoComunicado to the String from getValue and back through fromValue;
 * autoApply makes JPA use it for each entity attribute of this type without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoFiltroNotificacaoComunicado;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoFiltroNotificacaoComunicadoConverter implements AttributeConverter<TipoFiltroNotificacaoComunicado, String>{
    @Override
    public String convertToDatabaseColumn(TipoFiltroNotificacaoComunicado tipoFiltroNotificacaoComunicado) {
        // A null filter type is written as NULL.
        if (Objects.isNull(tipoFiltroNotificacaoComunicado)) {
            return null;
        }

        return tipoFiltroNotificacaoComunicado.getValue();
    }

    @Override
    public TipoFiltroNotificacaoComunicado convertToEntityAttribute(String value) {
        // The column value, null included, goes straight to fromValue.
        return TipoFiltroNotificacaoComunicado.fromValue(value);
    }
}
