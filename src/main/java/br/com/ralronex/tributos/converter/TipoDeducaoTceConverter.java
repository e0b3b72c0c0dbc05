/*
 * Converts TipoDeducaoTceEnum to the Long from getValue and back via fromValue; autoApply covers
 * all its attributes.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.TipoDeducaoTceEnum;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoDeducaoTceConverter implements AttributeConverter<TipoDeducaoTceEnum, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoDeducaoTceEnum tipoDeducaoTce) {
        return Objects.isNull(tipoDeducaoTce) ? null : tipoDeducaoTce.getValue();
    }

    @Override
    public TipoDeducaoTceEnum convertToEntityAttribute(Long dbData) {
        // Both directions guard null here, so a NULL column yields null without calling fromValue.
        return Objects.isNull(dbData) ? null : TipoDeducaoTceEnum.fromValue(dbData);
    }
}
