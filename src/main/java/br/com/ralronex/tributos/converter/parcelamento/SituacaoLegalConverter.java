/*
 * Converts SituacaoLegal to and from an Integer column via getValue and fromValue, applied
 * automatically to every entity attribute of that type.
 */
package br.com.ralronex.tributos.converter.parcelamento;

import br.com.ralronex.tributos.domain.SituacaoLegal;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoLegalConverter implements AttributeConverter<SituacaoLegal, Integer> {

    @Override
    public Integer convertToDatabaseColumn(SituacaoLegal attribute) {
        return Optional.ofNullable(attribute).map(SituacaoLegal::getValue).orElse(null);
    }

    @Override
    public SituacaoLegal convertToEntityAttribute(Integer dbData) {
        // A null column value reaches fromValue unchanged, so fromValue's handling of null decides
        // the read result.
        return SituacaoLegal.fromValue(dbData);
    }
}
