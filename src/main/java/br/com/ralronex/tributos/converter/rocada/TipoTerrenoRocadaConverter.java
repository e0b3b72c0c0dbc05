/*
 * Persists TipoTerrenoRocada as its getCodigo String and restores it with fromValue, so the codes
 * getCodigo returns must be ones fromValue accepts for a round trip; auto-applied to every
 * attribute of that type.
 */
package br.com.ralronex.tributos.converter.rocada;

import br.com.ralronex.tributos.enums.rocada.TipoTerrenoRocada;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoTerrenoRocadaConverter implements AttributeConverter<TipoTerrenoRocada, String> {

    @Override
    public String convertToDatabaseColumn(TipoTerrenoRocada attribute) {
        return Optional.ofNullable(attribute).map(TipoTerrenoRocada::getCodigo).orElse(null);
    }

    @Override
    public TipoTerrenoRocada convertToEntityAttribute(String dbData) {
        return TipoTerrenoRocada.fromValue(dbData);
    }
}
