/*
 * Converts TipoAtualizacaoCreditoSimAm to a Long column value and back; autoApply makes it the
 * mapping for every attribute of that type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.TipoAtualizacaoCreditoSimAm;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoAtualizacaoCreditoConverter implements AttributeConverter<TipoAtualizacaoCreditoSimAm, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoAtualizacaoCreditoSimAm attribute) {
        // Null is guarded only on this side; reads pass column values, null included, straight to
        // fromValue.
        return Objects.isNull(attribute) ? null : attribute.getValue();
    }

    @Override
    public TipoAtualizacaoCreditoSimAm convertToEntityAttribute(Long dbData) {
        return TipoAtualizacaoCreditoSimAm.fromValue(dbData);
    }

}
