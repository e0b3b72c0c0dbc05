package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoSituacaoImobiliarioItbi;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Each TipoSituacaoImobiliarioItbi attribute persists as its getValue() code (T, C, N), as the ITBI queries read the
 * column transferido; null maps to NULL.
 */
@Converter(autoApply = true)
public class TipoSituacaoImobiliarioItbiConverter implements AttributeConverter<TipoSituacaoImobiliarioItbi, String> {

    @Override
    public String convertToDatabaseColumn(TipoSituacaoImobiliarioItbi attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public TipoSituacaoImobiliarioItbi convertToEntityAttribute(String dbData) {
        return Objects.isNull(dbData) ? null : TipoSituacaoImobiliarioItbi.fromValue(dbData);
    }

}
