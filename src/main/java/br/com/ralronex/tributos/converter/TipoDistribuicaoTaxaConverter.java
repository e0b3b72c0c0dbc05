/*
 * Stores TipoDistribuicaoTaxa as the Long from getValue and rebuilds it with fromValue; autoApply
 * makes it the default for this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.TipoDistribuicaoTaxa;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoDistribuicaoTaxaConverter implements AttributeConverter<TipoDistribuicaoTaxa, Long> {

    @Override
    public Long convertToDatabaseColumn(TipoDistribuicaoTaxa attribute) {
        return attribute == null ? null : attribute.getValue();
    }

    @Override
    public TipoDistribuicaoTaxa convertToEntityAttribute(Long dbData) {
        // A null column value reaches fromValue unchanged.
        return TipoDistribuicaoTaxa.fromValue(dbData);
    }

}
